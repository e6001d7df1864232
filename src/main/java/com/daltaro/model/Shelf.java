/*
 * Describes a shelf deserialized from JSON: a caption, a preview, counts kept as strings, a stream
 * URL and a list of Sequence items, with an optional user or hashtag. It adds only getters and
 * toString on top of AbstractSequence, whose id, type, subtype, name and title fields appear in
 * the printed form.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Shelf extends AbstractSequence {
    private static final long serialVersionUID = 3838912953593463303L;

    /**
     * Counts stay the strings received, null when the key is missing, so callers parse or display
     * them as given.
     */
    @JsonProperty("postCount")
    private String postCount;

    @JsonProperty("followersCount")
    private String followersCount;

    @JsonProperty("streamUrl")
    private String streamUrl;

    /**
     * Items reuse the Sequence mapping, including that class's own nested stream_items.
     */
    @JsonProperty("items")
    private List<Sequence> items;

    @JsonProperty("user")
    private com.daltaro.model.festival.User user;

    @JsonProperty("hashtag")
    private Hashtag hashtag;

    @JsonProperty("caption")
    private String caption;

    @JsonProperty("preview")
    private Preview preview;

    public String getPostCount() {
        return postCount;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public List<Sequence> getItems() {
        return items;
    }

    public com.daltaro.model.festival.User getUser() {
        return user;
    }

    public Hashtag getHashtag() {
        return hashtag;
    }

    public String getCaption() {
        return caption;
    }

    public Preview getPreview() {
        return preview;
    }

    @Override
    public String toString() {
        return "Shelf{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", subtype=" + subtype +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", postCount='" + postCount + '\'' +
                ", followersCount='" + followersCount + '\'' +
                ", streamUrl='" + streamUrl + '\'' +
                ", items=" + items +
                ", user=" + user +
                ", hashtag=" + hashtag +
                ", caption='" + caption + '\'' +
                ", preview=" + preview +
                '}';
    }
}
