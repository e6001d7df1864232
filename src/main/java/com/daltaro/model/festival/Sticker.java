/*
 * Describes one tray sticker by id, image URL, size and whether it is for VIP users; all values
 * are read-only after parsing.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A sticker of the sticker tray.
 */
public class Sticker extends Entity {

    private static final long serialVersionUID = 450416749594595043L;

    private String id;

    private String url;

    private int width;

    private int height;

    /**
     * The is_vip key feeds this field; a missing key leaves false.
     */
    @JsonProperty("is_vip")
    private boolean vip;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVip() {
        return vip;
    }
}
