package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the viewer did with a content: whether they like it.
 */
public class ViewerEngagements extends Entity {

    private static final long serialVersionUID = -1899258160280689411L;

    @JsonProperty("is_liking")
    private boolean liking;

    public boolean isLiking() {
        return liking;
    }

    public void setLiking(boolean liking) {
        this.liking = liking;
    }
}
