/*
 * Describes one quick-tour page from template JSON. It holds a Background, two buttons (explore
 * first and go VIP), an indicator image, a text label with its font and colour, and tracking data.
 * Fields map from snake_case keys. Getters return the parsed objects, except the label colour,
 * which is unwrapped to an int.
 */
package com.daltaro.model;

import com.daltaro.model.festival.Button;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A page of the quick tour: background, title label, indicator image and its buttons.
 */
public class QuickTour extends Entity {

    private static final long serialVersionUID = -2059726697254138435L;

    private Background background;

    @JsonProperty("button_explore_first")
    private Button buttonExploreFirst;

    @JsonProperty("button_go_vip")
    private Button buttonGoVip;

    @JsonProperty("image_indicator")
    private TemplateImage imageIndicator;

    @JsonProperty("label_text")
    private String labelText;

    @JsonProperty("label_font")
    private Font labelFont;

    @JsonProperty("label_color")
    private Color labelColor;

    private Tracking tracking;

    public Background getBackground() {
        return background;
    }

    public Button getButtonExploreFirst() {
        return buttonExploreFirst;
    }

    public Button getButtonGoVip() {
        return buttonGoVip;
    }

    public TemplateImage getImageIndicator() {
        return imageIndicator;
    }

    public String getLabelText() {
        return labelText;
    }

    public Font getLabelFont() {
        return labelFont;
    }

    /**
     * Throws NullPointerException if "label_color" was absent, since the field then stays null.
     */
    public int getLabelColor() {
        return labelColor.getColor();
    }

    public Tracking getTracking() {
        return tracking;
    }
}
