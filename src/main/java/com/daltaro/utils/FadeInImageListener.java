/*
 * Implements Universal Image Loader's display step for ImageView targets.
 */
package com.daltaro.utils;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sileria.android.Resource;

/**
 * Shows the loaded bitmap and fades it in when it came from the network or the disc cache.
 */
public class FadeInImageListener implements com.nostra13.universalimageloader.core.display.BitmapDisplayer
{
    @Override
    public void display(Bitmap loadedImage, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom)
    {
        // Without a wrapped view nothing is displayed.
        if ((imageAware == null) || (imageAware.getWrappedView() == null))
            return;

        // The wrapped view must be an ImageView, or this cast throws.
        ImageView dest = (ImageView) imageAware.getWrappedView();
        dest.setImageBitmap(loadedImage);
        if ((loadedFrom == com.nostra13.universalimageloader.core.assist.LoadedFrom.NETWORK) || (loadedFrom == com.nostra13.universalimageloader.core.assist.LoadedFrom.DISC_CACHE))
        {
            // imageAlpha is ImageView's 0 to 255 integer alpha, so ofInt drives setImageAlpha; the
            // bitmap is already set and starts at the animator's first value, 0.
            final ObjectAnimator fadein = ObjectAnimator.ofInt(dest,"imageAlpha", 0, 255);
            fadein.setDuration(Resource.getInteger(android.R.integer.config_shortAnimTime));
            fadein.start();
        }
    }
}
