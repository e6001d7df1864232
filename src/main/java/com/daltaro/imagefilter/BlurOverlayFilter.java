/*
 * Bitmap processor that downsizes, blurs and tints an image for use as an overlay. It serves both
 * Universal Image Loader (process) and the ImageFilter interface (filter). filter scales the
 * source to at most 250 pixels wide, blurs it in place with RenderScriptBlur, then paints a
 * translucent rectangle of color at alpha over it. Equality and hash use only key, so filters with
 * the same key count as the same processor whatever their settings.
 */
package com.daltaro.imagefilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sileria.android.util.ImageFilter;
import com.sileria.android.util.ImageOptions;

public class BlurOverlayFilter implements com.nostra13.universalimageloader.core.process.BitmapProcessor, ImageFilter {
    private final String key;
    private final int alpha;
    private final int color;
    private final int radius;

    protected BlurOverlayFilter(final String key, final int alpha, final int color) {
        // The default blur radius is 17.
        this(key, alpha, color, 17);
    }

    protected BlurOverlayFilter(final String key, final int alpha, final int color, final int radius) {
        this.key = key;
        if(key == null) {
            throw new NullPointerException("key cannot be null.");
        }
        // The range matches what ScriptIntrinsicBlur accepts: greater than 0 and at most 25.
        if(radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.alpha = alpha;
        this.color = color;
        this.radius = radius;
    }

    /** Applies blur and tinting to a supplied {@link Bitmap} for use in an overlay
      */
    @Override
    public Bitmap filter(Bitmap src, ImageOptions opts) {
        Bitmap bitmap;
        //We downsample the original bitmap to at most 250 pixels wide before blurring.
        final float factor = (float)src.getHeight() / src.getWidth();
        final float maxWidth = 250.0f;
        int destWidth = (int) Math.min(maxWidth, src.getWidth());
        bitmap = Bitmap.createScaledBitmap(src, destWidth, (int) (factor * destWidth), false);
        // createScaledBitmap can return the source itself when the size is unchanged. The copy
        // keeps the caller's bitmap untouched and gives a mutable ARGB_8888 bitmap for the Canvas
        // and the U8_4 blur.
        if(src.getConfig() != Bitmap.Config.ARGB_8888 || src == bitmap) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        RenderScriptBlur.blur(bitmap, bitmap, radius);
        //We put the semi-transparent rectangle on top of the blurred output.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        // setAlpha after setColor replaces the color's own alpha, so alpha is the only opacity
        // used (0 to 255).
        paint.setAlpha(alpha);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        BlurOverlayFilter that = (BlurOverlayFilter) o;
        // Only key is compared; alpha, color and radius are ignored.
        return key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public Bitmap process(final Bitmap source) {
        // No ImageOptions are passed; filter does not read them.
        return filter(source, null);
    }
}
