package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A poll button on the stage: its emoji, label and the URL that records a vote.
 */
public class InteractionButton extends Entity {

    private static final long serialVersionUID = -7882765145847659055L;

    private String emoji;

    private String label;

    @JsonProperty("interaction_url")
    private String interactionUrl;

    public String getEmoji() {
        return emoji;
    }

    public String getLabel() {
        return label;
    }

    public String getInteractionUrl() {
        return interactionUrl;
    }
}
