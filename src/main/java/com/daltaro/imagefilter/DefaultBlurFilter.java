/*
 * Preset filter: a radius-10 blur under a black overlay at alpha 80.
 */
package com.daltaro.imagefilter;

import android.graphics.Color;

public class DefaultBlurFilter extends BlurOverlayFilter {
    public DefaultBlurFilter(final String key) {
        super(key, 80, Color.BLACK, 10);
    }
}
