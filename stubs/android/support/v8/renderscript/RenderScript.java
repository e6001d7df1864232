// Stand-in for the RenderScript support library (in no registry; plain stand-in for the renderer):
// the context that allocations and scripts are made for. The work runs in plain Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {}

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Frees nothing: the stand-in holds no native memory, only Java arrays. */
    public void destroy() {
    }
}
