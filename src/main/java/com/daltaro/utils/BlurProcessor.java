/*
 * Blurs bitmaps for the image loader with RenderScript's intrinsic Gaussian blur. The bitmap may
 * first be downscaled. It is copied into an input allocation, blurred into an output allocation of
 * the same type, and copied back. If it was downscaled, it is then scaled back to the original
 * size. Each call creates and destroys its own RenderScript context, so no state carries between
 * calls.
 */
package com.daltaro.utils;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.daltaro.VictoriousApp;

public class BlurProcessor implements com.nostra13.universalimageloader.core.process.BitmapProcessor {

    // Radius of the blur.
    private int radius;
    /**
     * Divisor applied to both dimensions before blurring; for example, 2 blurs a 400x300 bitmap at
     * 200x150 and scales the result back to 400x300.
     */
    private int sampleSize;

    public BlurProcessor() {
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        this(25);
    }

    public BlurProcessor(int radius) {
        this.radius = radius;
        this.sampleSize = 1; // 1 meaning don't sample, 2 meaning half the
                             // size, 3, 1/3, etc.
    }

    @Override public Bitmap process(Bitmap original) {
        if (original == null) return null;
        // The blur is built for U8_4 elements (four bytes per pixel), so any other config yields
        // null rather than the input.
        if (original.getConfig() != Bitmap.Config.ARGB_8888) return null;

        Bitmap buffer;
        if (sampleSize > 1) {
            buffer =
                    Bitmap.createScaledBitmap(original, original.getWidth() / sampleSize,
                            original.getHeight() / sampleSize, false);
        } else {
            // Without sampling, the caller's bitmap is the buffer, so the blurred pixels are
            // copied into it and the same object is returned.
            buffer = original;
        }

        RenderScript rs = RenderScript.create(VictoriousApp.getAppContext());

        Allocation input =
                Allocation.createFromBitmap(rs, buffer, Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SCRIPT);
        Allocation output;
        try {
            output = Allocation.createTyped(rs, input.getType());
        } catch (NullPointerException e) {
            // Creating the output allocation can fail with a null pointer
            // exception
            input.destroy();
            rs.destroy();
            return null;
        }

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);

        // The result must be copied out before the allocations are destroyed on the following
        // lines.
        output.copyTo(buffer);
        script.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();

        if (sampleSize > 1) {
            return Bitmap.createScaledBitmap(buffer, original.getWidth(), original.getHeight(), false);
        } else {
            return buffer;
        }
    }

}
