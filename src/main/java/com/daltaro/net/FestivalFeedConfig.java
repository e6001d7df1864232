package com.daltaro.net;

/**
 * Fluent settings for FestivalFeedRequest, the chat and forum feed. Each setter returns this for
 * chaining. The URL is required. The items lie between fromTime and toTime, at most size of them.
 * The direction is the caller's own tag for the fetch and is not sent.
 */
public class FestivalFeedConfig {

    private int direction;
    private long fromTime;
    private long toTime;
    private int size;
    private String url;

    public int getDirection() {
        return direction;
    }

    public FestivalFeedConfig setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public long getFromTime() {
        return fromTime;
    }

    public FestivalFeedConfig setFromTime(long fromTime) {
        this.fromTime = fromTime;
        return this;
    }

    public long getToTime() {
        return toTime;
    }

    public FestivalFeedConfig setToTime(long toTime) {
        this.toTime = toTime;
        return this;
    }

    public int getSize() {
        return size;
    }

    public FestivalFeedConfig setSize(int size) {
        this.size = size;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public FestivalFeedConfig setUrl(String url) {
        this.url = url;
        return this;
    }
}
