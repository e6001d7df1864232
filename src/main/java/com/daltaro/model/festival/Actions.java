/*
 * Holds the four labels shown for actions on a chat post, each read from its own snake_case key
 * and returned unchanged.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The texts of the actions on a chat post: like, unlike, delete and flag.
 */
public class Actions extends Entity {

    private static final long serialVersionUID = 6740246502099903078L;

    @JsonProperty("upvote_text")
    private String upvoteText;

    /**
     * Label for taking back a like; it reads the key "unupvote_text", which is distinct from
     * "upvote_text".
     */
    @JsonProperty("unupvote_text")
    private String unupvoteText;

    @JsonProperty("delete_text")
    private String deleteText;

    @JsonProperty("flag_text")
    private String flagText;

    public String getUpvoteText() {
        return upvoteText;
    }

    public String getUnupvoteText() {
        return unupvoteText;
    }

    public String getDeleteText() {
        return deleteText;
    }

    public String getFlagText() {
        return flagText;
    }
}
