/*
 * Holds the foreground image, bound from image_foreground, and the tracking of an image-on-image
 * button; both are read-only and null when absent.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.daltaro.model.TemplateImage;
import com.daltaro.model.Tracking;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A button drawn as a foreground image on a background image.
 */
public class ImageOnImageButton extends Entity {

    private static final long serialVersionUID = 342403922940481929L;

    /**
     * Binds the snake_case JSON key image_foreground to this camelCase field.
     */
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
