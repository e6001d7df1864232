package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A template font: the name of the font file (in assets/fonts) and its size in sp.
 */
public class Font extends Entity {

    private static final long serialVersionUID = -5465752823601271150L;

    @JsonProperty("font_name")
    private String fontName;

    @JsonProperty("font_size")
    private float fontSize;

    public Font() {
    }

    public Font(String fontName, float fontSize) {
        this.fontName = fontName;
        this.fontSize = fontSize;
    }

    public String getFontName() {
        return fontName;
    }

    public float getFontSize() {
        return fontSize;
    }
}
