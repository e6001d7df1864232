/*
 * Holds the caption bar's style, parsed from snake_case keys; the two colour getters unwrap Color
 * objects into ints.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The bar under a caption: its text font and colour, and its background colour.
 */
public class CallToActionBar extends Entity {

    private static final long serialVersionUID = 3665925967921926461L;

    @JsonProperty("font_text")
    private Font fontText;

    @JsonProperty("color_text")
    private Color colorText;

    @JsonProperty("color_background")
    private Color colorBackground;

    public Font getFontText() {
        return fontText;
    }

    /**
     * Needs "color_text" in the JSON; otherwise the field is null and getColor() throws
     * NullPointerException.
     */
    public int getColorText() {
        return colorText.getColor();
    }

    public int getColorBackground() {
        return colorBackground.getColor();
    }
}
