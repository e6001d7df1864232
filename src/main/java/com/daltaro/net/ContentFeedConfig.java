package com.daltaro.net;

/**
 * Fluent settings for ContentFeedRequest, a content room's indexed feed. Each setter returns this
 * for chaining. The URL is required; fromIndex is the position of the first item and size the
 * page length.
 */
public class ContentFeedConfig {

    private int fromIndex;
    private int size;
    private String url;

    public int getFromIndex() {
        return fromIndex;
    }

    public ContentFeedConfig setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
        return this;
    }

    public int getSize() {
        return size;
    }

    public ContentFeedConfig setSize(int size) {
        this.size = size;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ContentFeedConfig setUrl(String url) {
        this.url = url;
        return this;
    }
}
