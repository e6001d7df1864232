package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.daltaro.model.festival.PurchaseData;

import java.util.Map;

/**
 * Sends a store purchase to the backend for validation, at the purchaseURL template. Yields the
 * user's VIP state after the check.
 */
class VipSubscriptionPostRequest extends PostRequest<PurchaseData> {

    private final String url;
    private final String sku;
    private final String purchaseToken;

    public VipSubscriptionPostRequest(String sku, String purchaseToken, String url) {
        super(PurchaseData.class, true);
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.url = new UriParser(url).parse();
        setRequestUri(this.url);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>(2);
        params.put("sku", sku);
        params.put("purchase_token", purchaseToken);
        return params;
    }

    @Override
    protected String prepareUrlString() {
        return url;
    }
}
