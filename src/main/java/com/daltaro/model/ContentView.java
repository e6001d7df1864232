package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Template views of a content item.
 */
public class ContentView {

    /**
     * The standard content view: the icon drawn between the two options of a poll.
     */
    public static class StandardContentView extends Entity {

        private static final long serialVersionUID = 8598027553633983681L;

        @JsonProperty("or_icon")
        private TemplateImage orIcon;

        public TemplateImage getOrIcon() {
            return orIcon;
        }
    }
}
