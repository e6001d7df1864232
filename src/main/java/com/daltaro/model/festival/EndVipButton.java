/*
 * Holds the three texts of the end-VIP button and its confirmation dialog, each bound from a
 * snake_case JSON key and only read afterwards, as no setter exists.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The button that ends a VIP session, with the texts of its confirmation dialog.
 */
public class EndVipButton extends Entity {

    private static final long serialVersionUID = -7319755147933926556L;

    @JsonProperty("text_title")
    private String textTitle;

    @JsonProperty("text_confirmation_title")
    private String textConfirmationTitle;

    @JsonProperty("text_confirmation_body")
    private String textConfirmationBody;

    public String getTextTitle() {
        return textTitle;
    }

    public String getTextConfirmationTitle() {
        return textConfirmationTitle;
    }

    /**
     * Returns the text_confirmation_body value, which stays null when the JSON lacks that key.
     */
    public String getGetTextConfirmationBody() {
        return textConfirmationBody;
    }
}
