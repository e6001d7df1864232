/*
 * A single flag read from JSON; a missing enabled key leaves it false.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * Whether VIP subscriptions are offered.
 */
public class Subscription extends Entity {

    private static final long serialVersionUID = -8494101570705333105L;

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
