/*
 * Describes one video rendition with mutable data, width and height; getWidth also fulfils
 * WidthAsset, so code that takes a WidthAsset can handle it.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * A rendition of a video: its data (URL or local path) and size.
 */
public class VideoAsset extends Entity implements WidthAsset {

    private static final long serialVersionUID = -4469666501365504995L;

    private String data;

    /**
     * Width and height stay 0 until set or parsed, so a rendition without sizes reports width 0.
     */
    private int width;

    private int height;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
