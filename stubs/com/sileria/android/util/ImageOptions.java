// Stand-in for the Sileria toolkit (not served by any registry): ImageOptions is the options
// argument of ImageFilter.filter; no caller in this app reads or sets any option.
package com.sileria.android.util;

public class ImageOptions {
}
