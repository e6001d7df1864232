package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer the creator posts to a VIP question: the id it is published under.
 */
public class CreatorAnswer extends Entity {

    private static final long serialVersionUID = -4743600621919804144L;

    @JsonProperty("creator_answer_id")
    private String creatorAnswerId;

    public String getCreatorAnswerId() {
        return creatorAnswerId;
    }
}
