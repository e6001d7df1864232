/*
 * Holds a template button's style as parsed from JSON. It exposes each Color as an int through
 * getColor(), so callers get ready colour values for the enabled and disabled states.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The look of a template button: its text and font, its foreground, background and border colours
 * (enabled and disabled) and border width.
 */
public class ButtonColor extends Entity {

    private static final long serialVersionUID = -3071811432668541470L;

    private String text;

    @JsonProperty("text_font")
    private Font textFont;

    @JsonProperty("foreground_color")
    private Color foregroundColor;

    @JsonProperty("foreground_color_disabled")
    private Color foregroundColorDisabled;

    @JsonProperty("background_color")
    private Color backgroundColor;

    @JsonProperty("background_color_disabled")
    private Color backgroundColorDisabled;

    @JsonProperty("color_border")
    private Color colorBorder;

    /**
     * A primitive int, so a missing "width_border" key reads as 0.
     */
    @JsonProperty("width_border")
    private int widthBorder;

    public String getText() {
        return text;
    }

    public Font getTextFont() {
        return textFont;
    }

    /**
     * Each colour getter dereferences its Color. If the matching key was absent, the field is null
     * and the call throws NullPointerException.
     */
    public int getForegroundColor() {
        return foregroundColor.getColor();
    }

    public int getForegroundColorDisabled() {
        return foregroundColorDisabled.getColor();
    }

    public int getBackgroundColor() {
        return backgroundColor.getColor();
    }

    public int getBackgroundColorDisabled() {
        return backgroundColorDisabled.getColor();
    }

    public int getColorBorder() {
        return colorBorder.getColor();
    }

    public int getWidthBorder() {
        return widthBorder;
    }
}
