/*
 * Carries a user's two like counts, read from the likes_given and likes_received keys; no setter
 * changes them.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The likes a user gave and received.
 */
public class Engagements extends Entity {

    private static final long serialVersionUID = 6619228699403371825L;

    /**
     * Primitive, so a missing key reads as 0, not null.
     */
    @JsonProperty("likes_given")
    private int likesGiven;

    @JsonProperty("likes_received")
    private int likesReceived;

    public int getLikesGiven() {
        return likesGiven;
    }

    public int getLikesReceived() {
        return likesReceived;
    }
}
