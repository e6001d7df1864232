package com.daltaro.model.festival.screens;

import com.daltaro.model.Entity;
import com.daltaro.model.TemplateImage;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The image the stage shows while nothing plays: its renditions.
 */
public class StayTunedImageScreen extends Entity {

    private static final long serialVersionUID = -6176894303560715609L;

    @JsonProperty("image_set")
    private List<TemplateImage> imageSet;

    public List<TemplateImage> getImageSet() {
        return imageSet;
    }
}
