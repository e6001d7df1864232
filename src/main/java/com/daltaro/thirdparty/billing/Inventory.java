package com.daltaro.thirdparty.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The products found by an inventory query, by SKU.
 */
public class Inventory
{
    private final Map<String, PurchaseResult> details = new HashMap<>();

    void addDetails(PurchaseResult product)
    {
        details.put(product.getSku(), product);
    }

    /**
     * The product with that SKU, or null when the store does not offer it.
     */
    public PurchaseResult getDetails(String sku)
    {
        return details.get(sku);
    }
}
