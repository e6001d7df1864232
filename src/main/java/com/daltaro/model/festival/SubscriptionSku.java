package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * The in-app SKU of the VIP subscription; no member of it is read.
 */
public class SubscriptionSku extends Entity {

    private static final long serialVersionUID = 2418232489695185464L;
}
