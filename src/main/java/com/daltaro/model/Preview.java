package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A legacy preview of a sequence: a text (data) on a background image or colour, or image
 * renditions (assets).
 */
public class Preview extends Entity {

    private static final long serialVersionUID = -1065490325936914402L;

    private Type type;

    private String data;

    @JsonProperty("background_image")
    private String backgroundImage;

    @JsonProperty("background_color")
    private String backgroundColor;

    private List<PreviewAsset> assets;

    public Type getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * @throws Asset.InvalidColorException if the colour is missing or cannot be parsed
     */
    public int getBackgroundColor() throws Asset.InvalidColorException {
        return Asset.parseColor(backgroundColor);
    }

    public List<PreviewAsset> getAssets() {
        return assets;
    }

    public void setAssets(List<PreviewAsset> assets) {
        this.assets = assets;
    }
}
