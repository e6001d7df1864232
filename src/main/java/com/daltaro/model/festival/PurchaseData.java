package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to a validated purchase: the user's VIP data.
 */
public class PurchaseData extends Entity {

    private static final long serialVersionUID = 4111232589945363238L;

    @JsonProperty("vip_data")
    private VipData vipData;

    public VipData getVipData() {
        return vipData;
    }
}
