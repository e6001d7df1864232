/*
 * Groups the styling of an error toast as parsed from JSON, handing the title colour out as a
 * plain int rather than as a Color object.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Background;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The look of an error toast: background, title font and colour.
 */
public class ErrorToast extends Entity {

    private static final long serialVersionUID = -6580811557585055645L;

    private Background background;

    @JsonProperty("font_title")
    private Font fontTitle;

    @JsonProperty("color_title")
    private Color colorTitle;

    public Background getBackground() {
        return background;
    }

    public Font getFontTitle() {
        return fontTitle;
    }

    /**
     * Requires color_title to have been parsed: a null colorTitle makes this call throw
     * NullPointerException.
     */
    public int getColorTitle() {
        return colorTitle.getColor();
    }
}
