/*
 * Read-only holder parsed from JSON; unlike ErrorToast, it returns the text colour as the Color
 * object itself rather than unwrapping it to an int.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the push settings show when notifications are off: a message and a button.
 */
public class PushNotificationError extends Entity {

    private static final long serialVersionUID = 8026237551976039043L;

    private String message;

    @JsonProperty("text_font")
    private Font textFont;

    @JsonProperty("text_color")
    private Color textColor;

    private ButtonColor button;

    public String getMessage() {
        return message;
    }

    public Font getTextFont() {
        return textFont;
    }

    /**
     * Returned as a Color object, so a caller gets null, not an exception, when text_color is
     * missing.
     */
    public Color getTextColor() {
        return textColor;
    }

    public ButtonColor getButton() {
        return button;
    }
}
