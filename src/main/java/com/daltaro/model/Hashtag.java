/*
 * Holds a hashtag's text and the user's follow state; each getter and setter pair just stores or
 * returns one of the two values.
 */
package com.daltaro.model;

/**
 * A hashtag, and whether the user follows it.
 */
public class Hashtag extends Entity {

    private static final long serialVersionUID = 2218354962673180915L;

    private String tag;

    private boolean following;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setIsFollowing(boolean following) {
        this.following = following;
    }
}
