package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A close button drawn as an image, with its tracking.
 */
public class CloseButton extends Entity {

    private static final long serialVersionUID = 8148855654368810L;

    @JsonProperty("image_foreground")
    private TemplateImage imageForeground;

    private Tracking tracking;

    public TemplateImage getImageForeground() {
        return imageForeground;
    }

    public Tracking getTracking() {
        return tracking;
    }
}
