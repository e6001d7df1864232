/*
 * Describes an ad system: its type, decoded from the numeric ad_system_id, and the
 * maximum_vast_redirects limit. The nested enum turns the numeric id into a type.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AdSystem extends Entity {

    static final long serialVersionUID = -3428586959323295769L;

    @JsonProperty("ad_system_id")
    private AdSystemType adSystemType;

    @JsonProperty("maximum_vast_redirects")
    private int maxVastRedirects;

    public AdSystemType getAdSystemType() {
        return adSystemType;
    }

    public int getMaxVastRedirects() {
        return maxVastRedirects;
    }

    @Override
    public String toString() {
        return "AdSystem{" +
                "adSystemType=" + adSystemType +
                ", maxVastRedirects" + maxVastRedirects +
                '}';
    }

    public enum AdSystemType {
        IMA, UNKNOWN;

        @JsonCreator
        public static AdSystemType forValue(Integer id) {
            if(id == null) {
                return UNKNOWN;
            }

            switch (id) {
                case 5:
                    return AdSystemType.IMA;

                default:
                    return AdSystemType.UNKNOWN;
            }
        }

    }

}
