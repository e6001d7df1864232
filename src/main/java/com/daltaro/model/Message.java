/*
 * Maps a legacy message's JSON to its media type, a list of Media renditions and a single media
 * URL, each returned as parsed.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A legacy message with media, shown full screen by MediaPreviewPageFragment.
 */
public class Message extends Entity {

    private static final long serialVersionUID = -5112481579557704818L;

    @JsonProperty("media_type")
    private MediaType mediaType;

    private List<Media> media;

    @JsonProperty("media_url")
    private String mediaUrl;

    public MediaType getMediaType() {
        return mediaType;
    }

    public List<Media> getMedia() {
        return media;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
