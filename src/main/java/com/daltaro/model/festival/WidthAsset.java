package com.daltaro.model.festival;

/**
 * A rendition that has a width, so DisplayUtils can pick the one that fits a view.
 */
public interface WidthAsset {

    int getWidth();
}
