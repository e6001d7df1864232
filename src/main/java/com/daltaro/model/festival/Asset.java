/*
 * Describes one image rendition with URL, type, width and height, annotated so that both JSON
 * parsers can fill the same object.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * An image rendition: its URL, type and size. It is read by Jackson (API) and Gson (chat socket).
 */
public class Asset extends Entity implements WidthAsset {

    private static final long serialVersionUID = -4269497170101110465L;

    @JsonProperty("image_url")
    @SerializedName("image_url")
    private String imageUrl;

    private String type;

    /**
     * width, height and type use the same key name in both parsers, so they need no annotation.
     */
    private int width;

    private int height;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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
}
