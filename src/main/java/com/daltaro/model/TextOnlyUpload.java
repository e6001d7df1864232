/*
 * Carries a text post's content and its background, either a colour or an image path, through
 * plain getters and setters.
 */
package com.daltaro.model;

/**
 * A text-only post to publish: its content, and its background colour or image file.
 */
public class TextOnlyUpload extends Entity {

    private static final long serialVersionUID = 1252295687662041149L;

    private String content;

    /**
     * A boxed Integer, so it can be null when no colour was chosen, which an int could not
     * express.
     */
    private Integer backgroundColor;

    private String backgroundImage;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
}
