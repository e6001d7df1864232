package com.daltaro.thirdparty.billing;

/**
 * A product the store offers: its SKU, price text and title.
 */
public class PurchaseResult
{
    private final String sku;
    private final String price;
    private final String title;

    public PurchaseResult(String sku, String price, String title)
    {
        this.sku = sku;
        this.price = price;
        this.title = title;
    }

    public String getSku()
    {
        return sku;
    }

    public String getPrice()
    {
        return price;
    }
}
