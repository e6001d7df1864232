package com.daltaro.model;

import com.daltaro.model.Tracking;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The chat rooms section of the side navigation: its title, the URL of the room list and the stream
 * URL of a room.
 */
public class ChatRoomsCategory extends Entity {

    private static final long serialVersionUID = -6453319691958198366L;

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
