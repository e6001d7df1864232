package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The GIF/sticker tray: the endpoint of its default content.
 */
public class GifTray extends Entity {

    private static final long serialVersionUID = -5241640560258723642L;

    @JsonProperty("default_content_endpoint")
    private String defaultContentEndpoint;

    public String getDefaultContentEndpoint() {
        return defaultContentEndpoint;
    }
}
