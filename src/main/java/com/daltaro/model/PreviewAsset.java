/*
 * Holds one image rendition of a Preview: its URL (from "image_url"), type, width and height, each
 * with a getter and setter. The static comparator lets callers sort renditions by width alone.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;

/**
 * An image rendition of a legacy Preview.
 */
public class PreviewAsset extends Entity {

    private static final long serialVersionUID = -6412954382143488640L;

    @JsonProperty("image_url")
    private String imageUrl;

    private String type;

    private int width;

    private int height;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    /**
     * Orders the assets from the narrowest to the widest.
     */
    public static final Comparator<PreviewAsset> sWidthSortComparator = new Comparator<PreviewAsset>() {
        @Override
        public int compare(PreviewAsset lhs, PreviewAsset rhs) {
            // Three-way comparison on width only, ignoring height. For example, widths 320 and 640
            // give -1, 640 and 320 give 1, and equal widths give 0. Comparing rather than
            // subtracting keeps the sign correct for any int widths.
            return lhs.width < rhs.width ? -1 : (lhs.width == rhs.width ? 0 : 1);
        }
    };
}
