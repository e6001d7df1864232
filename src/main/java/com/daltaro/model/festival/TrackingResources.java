package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Tracking URLs that are not tied to a component.
 */
public class TrackingResources extends Entity {

    private static final long serialVersionUID = 3874840015102300828L;

    @JsonProperty("error_analytics_url")
    private String errorAnalyticsUrl;

    public String getErrorAnalyticsUrl() {
        return errorAnalyticsUrl;
    }
}
