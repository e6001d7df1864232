/*
 * A read-only bean holding a navigation section's title and entries, filled from JSON. Each nested
 * CommunityItem carries a stream URL, a branding-icon flag and its tracking.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The community section of the side navigation: its title and items.
 */
public class Community extends Entity {

    private static final long serialVersionUID = -6713432612493114456L;

    private String title;

    /**
     * Null when the JSON has no items key. The getter returns this list itself, not a copy.
     */
    private List<Community.CommunityItem> items;

    public String getTitle() {
        return title;
    }

    public List<Community.CommunityItem> getItems() {
        return items;
    }

    /**
     * An entry of the community section: it opens a stream.
     */
    public static class CommunityItem extends Entity {

        private static final long serialVersionUID = 8613744866294374063L;

        private String title;

        @JsonProperty("stream_url")
        private String streamUrl;

        /**
         * A primitive boolean, so an item whose JSON omits the key reads as false.
         */
        @JsonProperty("show_branding_icon")
        private boolean showBrandingIcon;

        private Tracking tracking;

        public String getTitle() {
            return title;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public boolean getShowBrandingIcon() {
            return showBrandingIcon;
        }

        public Tracking getTracking() {
            return tracking;
        }
    }
}
