package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A template image: a URL (remote, or the name of a local drawable) or a set of renditions of it.
 */
public class TemplateImage extends Entity {

    private static final long serialVersionUID = 1887287407080242363L;

    @JsonProperty("image_url")
    private String imageUrl;

    @JsonProperty("image_set")
    private List<TemplateImage> imageSet;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<TemplateImage> getImageSet() {
        return imageSet;
    }
}
