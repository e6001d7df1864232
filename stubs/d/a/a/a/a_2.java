// Stand-in for a Fresco blur postprocessor library (not served by any registry): blurs each decoded
// image in place, with the RenderScript stand-in's blur at its largest radius.
package d.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class a_2 extends BasePostprocessor {

    private static final float RADIUS = 25f;

    private final Context context;

    public a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void process(Bitmap bitmap) {
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(RADIUS);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);
    }
}
