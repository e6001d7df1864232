/*
 * Holds one flag, whether a user's VIP subscription is active, parsed from is_active or set with
 * setIsActive.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A user's VIP subscription: whether it is active.
 */
public class VipData extends Entity {

    private static final long serialVersionUID = -1583698972437566142L;

    /**
     * A missing is_active key leaves false, which reads as inactive.
     */
    @JsonProperty("is_active")
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setIsActive(boolean active) {
        this.active = active;
    }
}
