package com.daltaro.imagefilter;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.sileria.android.Kit;

public class RenderScriptBlur {
    /**
     * One RenderScript context, created at class load from the Kit app context, is shared by every
     * call.
     */
    private static RenderScript rs = RenderScript.create(Kit.getAppContext());

    /** Blurs {@code src} into {@code dest} with a {@link ScriptIntrinsicBlur}.
      * @param src the {@link Bitmap} to blur.
      * @param dest the output {@link Bitmap}. In-place blurring can be achieved by supplying the same bitmap (src=dest).
      * @param radius value (0 < radius <= 25) of the blur radius.
      * @see ScriptIntrinsicBlur
      */
    public static void blur(Bitmap src, Bitmap dest, float radius) {
        Allocation input = Allocation.createFromBitmap(rs, src);
        // Output is a separate allocation copied to dest only after the blur finishes, so src and
        // dest may be the same bitmap.
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurScript.setRadius(radius);
        blurScript.setInput(input);
        blurScript.forEach(output);
        // dest must match src in size and config for this copy.
        output.copyTo(dest);
        blurScript.destroy();
        output.destroy();
        input.destroy();
    }
}
