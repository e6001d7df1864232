// Stand-in for the Sileria toolkit (not served by any registry): Side names where a dialog sits.
package com.sileria.util;

public enum Side {
    CENTER,
    BOTTOM
}
