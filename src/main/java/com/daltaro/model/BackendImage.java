package com.daltaro.model;

/**
 * An image search result: the full image and its thumbnail.
 */
public class BackendImage extends Entity {

    private static final long serialVersionUID = -5959176640149679876L;

    private String url;

    private String thumbnail;

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
