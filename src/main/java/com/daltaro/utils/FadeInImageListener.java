package com.daltaro.utils;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sileria.android.Resource;

/**
 * Shows the loaded bitmap and fades it in when it came from the network or the disc cache.
 */
public class FadeInImageListener implements com.e.a.b.c.a_2
{
    @Override
    public void a(Bitmap loadedImage, com.e.a.b.e.a_2 imageAware, com.e.a.b.a.f loadedFrom)
    {
        if ((imageAware == null) || (imageAware.d() == null))
            return;

        ImageView dest = (ImageView) imageAware.d();
        dest.setImageBitmap(loadedImage);
        // Only bitmaps loaded from the network or the disc cache fade in; any other source is
        // shown at full opacity at once.
        if ((loadedFrom == com.e.a.b.a.f.NETWORK) || (loadedFrom == com.e.a.b.a.f.DISC_CACHE))
        {
            // imageAlpha is an int property from 0 (transparent) to 255 (opaque), which is why
            // ofInt is used.
            final ObjectAnimator fadein = ObjectAnimator.ofInt(dest,"imageAlpha", 0, 255);
            fadein.setDuration(Resource.getInteger(android.R.integer.config_shortAnimTime));
            fadein.start();
        }
    }
}
