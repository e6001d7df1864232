package com.daltaro.model.festival;

import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The two-button poll of the stage composer: the colour its buttons are tinted with.
 */
public class TwoButtonAnimatedPollComposerButton extends Entity {

    private static final long serialVersionUID = -1579399218772144467L;

    @JsonProperty("button_background_color")
    private Color buttonBackgroundColor;

    public int getButtonBackgroundColor() {
        return buttonBackgroundColor.getColor();
    }
}
