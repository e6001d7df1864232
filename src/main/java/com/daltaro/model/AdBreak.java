/*
 * Ad break settings read from the JSON keys ad_tag, ad_system_id and timeout. The numeric system
 * id is turned into an AdSystemType by AdSystemType.forValue.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AdBreak extends Entity {

    private static final long serialVersionUID = -5846185399218697485L;

    @JsonProperty("ad_tag")
    private String adTagUrl;

    @JsonProperty("ad_system_id")
    private AdSystem.AdSystemType adSystemType;

    /**
     * A primitive int, so a missing timeout key leaves it at 0.
     */
    @JsonProperty("timeout")
    private int timeout;

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public AdSystem.AdSystemType getAdSystemType() {
        return adSystemType;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return "AdBreak{" +
                "adTagUrl=" + adTagUrl +
                ", adSystemType=" + adSystemType +
                ", timeout=" + timeout +
                '}';
    }
}
