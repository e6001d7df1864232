package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How a text post shows on the stage: font and colours of the text and links, and the stage
 * background image URL.
 */
public class TextPostScreen extends Entity {

    private static final long serialVersionUID = -4050581201603327583L;

    @JsonProperty("font_text_post")
    private Font fontTextPost;

    @JsonProperty("color_text_post")
    private Color colorTextPost;

    @JsonProperty("color_link")
    private Color colorLink;

    @JsonProperty("stage_background_image")
    private String stageBackgroundImage;

    public Font getFontTextPost() {
        return fontTextPost;
    }

    public int getColorTextPost() {
        return colorTextPost.getColor();
    }

    public int getColorLink() {
        return colorLink.getColor();
    }

    public String getStageBackgroundImage() {
        return stageBackgroundImage;
    }
}
