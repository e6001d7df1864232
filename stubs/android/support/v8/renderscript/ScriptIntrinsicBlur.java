// Stand-in for the RenderScript support library (in no registry): the blur script, done in plain
// Java as two box-blur passes (rows, then columns) over each ARGB channel.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {}

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** The radius must be above 0 and at most 25. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25): " + radius);
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Writes the blurred input into the output, which has the input's size. */
    public void forEach(Allocation output) {
        int w = input.type.width;
        int h = input.type.height;
        int r = Math.max(1, Math.round(radius));
        int[] rows = new int[w * h];
        blur(input.pixels, rows, w, h, 1, w, r);
        blur(rows, output.pixels, h, w, w, 1, r);
    }

    /**
     * Averages each pixel with its r neighbours on each side along one direction. Lines are
     * `lines` long with pixels `step` apart; successive lines start `lineStep` apart. Edges
     * repeat the border pixel.
     */
    private static void blur(int[] src, int[] dst, int length, int lines, int step, int lineStep, int r) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, length) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = (a / window) << 24 | (red / window) << 16 | (g / window) << 8 | (b / window);
                int out = src[base + clamp(i - r, length) * step];
                int in = src[base + clamp(i + r + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /** Frees nothing: the stand-in holds no native memory, only Java arrays. */
    public void destroy() {
    }
}
