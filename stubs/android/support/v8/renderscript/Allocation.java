// Stand-in for the RenderScript support library (in no registry): an allocation is a buffer of
// ARGB pixels, filled from a bitmap or empty of a given Type, and copied back into a bitmap.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public static final int USAGE_SCRIPT = 1;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.width * type.height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return createFromBitmap(rs, bitmap);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /** The bitmap must be mutable and of this allocation's size. */
    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }

    /** Frees nothing: the stand-in holds no native memory, only Java arrays. */
    public void destroy() {
    }
}
