// Stand-in for the Sileria toolkit (not served by any registry): ImageFilter turns a bitmap into a
// filtered one.
package com.sileria.android.util;

import android.graphics.Bitmap;

public interface ImageFilter {
    Bitmap filter(Bitmap src, ImageOptions opts);
}
