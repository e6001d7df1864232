package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The badge drawn on a level-up or achievement alert, from its minimum level on.
 */
public class AnimatedBadge extends Entity {

    private static final long serialVersionUID = -2903803277992455235L;

    @JsonProperty("color_text")
    private Color colorText;

    @JsonProperty("min_level")
    private int minLevel;

    public int getColorText() {
        return colorText.getColor();
    }

    public int getMinLevel() {
        return minLevel;
    }
}
