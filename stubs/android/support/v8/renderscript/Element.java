// Stand-in for the RenderScript support library (in no registry): the element kind of an
// allocation; the stand-in knows only U8_4, four 8-bit channels per pixel.
package android.support.v8.renderscript;

public class Element {

    private Element() {}

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
