/*
 * Reads a store-reported purchase's JSON, keeping only its product id and purchase token.
 */
package com.daltaro.thirdparty.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the store reported, read from its signed JSON.
 */
public class Purchase
{
    private final String sku;
    private final String token;

    /**
     * Only this package creates it, after the signature check; throws JSONException for invalid
     * JSON or a missing field.
     */
    Purchase(String purchaseData) throws JSONException
    {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.getString("productId");
        token = json.getString("purchaseToken");
    }

    public String getSku()
    {
        return sku;
    }

    public String getToken()
    {
        return token;
    }
}
