package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The trending hashtags section of the side navigation: title, list URL, stream URL of a hashtag
 * and tracking.
 */
public class TrendingHashtags extends Entity {

    private static final long serialVersionUID = 1610014947209364166L;

    private String title;

    @JsonProperty("list_url")
    private String listUrl;

    @JsonProperty("stream_url")
    private String streamUrl;

    private Tracking tracking;

    public String getTitle() {
        return title;
    }

    public String getListUrl() {
        return listUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public Tracking getTracking() {
        return tracking;
    }
}
