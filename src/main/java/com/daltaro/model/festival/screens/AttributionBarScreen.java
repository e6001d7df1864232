package com.daltaro.model.festival.screens;

import com.daltaro.model.Entity;
import com.daltaro.model.Font;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The bar that names the author of the stage content: the font of the user name.
 */
public class AttributionBarScreen extends Entity {

    private static final long serialVersionUID = 1376414272680628377L;

    @JsonProperty("font_username")
    private Font fontUsername;

    public Font getFontUsername() {
        return fontUsername;
    }
}
