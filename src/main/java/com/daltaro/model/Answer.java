/*
 * A read-only bean holding an answer's media type, media list and label media URL. It is filled
 * from JSON by field name or by the @JsonProperty key.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A legacy answer with media, shown full screen by MediaPreviewPageFragment.
 */
public class Answer extends Entity {

    private static final long serialVersionUID = -4024258381824087127L;

    @JsonProperty("media_type")
    private MediaType mediaType;

    private List<Media> media;

    @JsonProperty("label_media_url")
    private String labelMediaUrl;

    public MediaType getMediaType() {
        return mediaType;
    }

    public List<Media> getMedia() {
        return media;
    }

    public String getLabelMediaUrl() {
        return labelMediaUrl;
    }
}
