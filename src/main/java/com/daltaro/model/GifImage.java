package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A GIF of the GIF picker: its mp4 rendition, size and the id it has at its source.
 */
public class GifImage extends Entity {

    private static final long serialVersionUID = 9142811268824986860L;

    @JsonProperty("mp4_url")
    private String mp4Url;

    @JsonProperty("remote_id")
    private String remoteId;

    private int width;

    private int height;

    public String getMp4Url() {
        return mp4Url;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
