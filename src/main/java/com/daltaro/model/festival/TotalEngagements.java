/*
 * Holds a content's like count, which has a setter so it can be changed in place; it is 0 when
 * absent.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * The likes a content has.
 */
public class TotalEngagements extends Entity {

    private static final long serialVersionUID = -1652321533154100614L;

    private int likes;

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }
}
