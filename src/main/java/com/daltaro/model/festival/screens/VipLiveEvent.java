/*
 * Holds the styling of a VIP live Q&A session as Jackson reads it from JSON keys such as
 * font_question and color_live_label. There are no setters, so the annotated private fields are
 * filled only by deserialization. Colours are handed out as int values taken from their Color
 * objects. Fonts, texts and the gradient background are returned as the objects themselves.
 */
package com.daltaro.model.festival.screens;

import com.daltaro.model.Background;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The look of a VIP Q&A session: the question (with the "user says" line, whose %%USER_NAME%% is
 * filled), the creator's response under a live label, and the avatar border.
 */
public class VipLiveEvent extends Entity {

    private static final long serialVersionUID = -1599198957111954100L;

    @JsonProperty("font_question")
    private Font fontQuestion;

    @JsonProperty("color_question")
    private Color colorQuestion;

    @JsonProperty("text_user_says")
    private String textUserSays;

    @JsonProperty("font_user")
    private Font fontUser;

    @JsonProperty("color_user_says")
    private Color colorUserSays;

    @JsonProperty("text_live_label")
    private String textLiveLabel;

    @JsonProperty("font_live_label")
    private Font fontLiveLabel;

    @JsonProperty("color_live_label")
    private Color colorLiveLabel;

    @JsonProperty("font_response")
    private Font fontResponse;

    @JsonProperty("color_response")
    private Color colorResponse;

    @JsonProperty("response_background_color")
    private Color responseBackgroundColor;

    @JsonProperty("response_gradient_background")
    private Background responseGradientBackground;

    @JsonProperty("avatar_border_color")
    private Color avatarBorderColor;

    public Font getFontQuestion() {
        return fontQuestion;
    }

    /**
     * Each int colour getter dereferences its Color field, so that key must be present in the
     * JSON. A missing key leaves the field null, and the call then throws NullPointerException.
     */
    public int getColorQuestion() {
        return colorQuestion.getColor();
    }

    public String getTextUserSays() {
        return textUserSays;
    }

    public Font getFontUser() {
        return fontUser;
    }

    public int getColorUserSays() {
        return colorUserSays.getColor();
    }

    public String getTextLiveLabel() {
        return textLiveLabel;
    }

    public Font getFontLiveLabel() {
        return fontLiveLabel;
    }

    public int getColorLiveLabel() {
        return colorLiveLabel.getColor();
    }

    public Font getFontResponse() {
        return fontResponse;
    }

    public int getColorResponse() {
        return colorResponse.getColor();
    }

    /**
     * The response area has both a plain colour and a gradient Background. The two are read
     * independently, and this class does not choose between them.
     */
    public int getResponseBackgroundColor() {
        return responseBackgroundColor.getColor();
    }

    public Background getResponseGradientBackground() {
        return responseGradientBackground;
    }

    public int getAvatarBorderColor() {
        return avatarBorderColor.getColor();
    }
}
