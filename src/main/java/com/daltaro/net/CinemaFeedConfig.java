/*
 * Mutable settings for a cinema feed request: URL template, time window, context, content id and
 * direction. Each setter returns the same instance so calls can be chained. CinemaFeedRequest
 * reads URL, times, context and content id from it, and throws when the URL is empty.
 */
package com.daltaro.net;

public class CinemaFeedConfig {

    private int direction;
    /**
     * Times are plain longs handed to UriParser as they are; no unit conversion happens here.
     */
    private long fromTime;
    private long toTime;
    private String url;
    private String context;
    private String contentId;

    public String getContentId() {
        return contentId;
    }

    public CinemaFeedConfig setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public int getDirection() {
        return direction;
    }

    public CinemaFeedConfig setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public long getFromTime() {
        return fromTime;
    }

    public CinemaFeedConfig setFromTime(long fromTime) {
        this.fromTime = fromTime;
        return this;
    }

    public long getToTime() {
        return toTime;
    }

    public CinemaFeedConfig setToTime(long toTime) {
        this.toTime = toTime;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public CinemaFeedConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getContext() {
        return context;
    }

    public CinemaFeedConfig setContext(String context) {
        this.context = context;
        return this;
    }
}
