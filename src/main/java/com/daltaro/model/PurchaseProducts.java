/*
 * Wraps the list of PurchaseProduct entries offered for sale, read from the "purchase_products"
 * key; the setter replaces the whole list.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The VIP products offered for purchase.
 */
public class PurchaseProducts extends Entity {

    private static final long serialVersionUID = 7504007048863181445L;

    @JsonProperty("purchase_products")
    private List<PurchaseProduct> purchaseProducts;

    public List<PurchaseProduct> getPurchaseProducts() {
        return purchaseProducts;
    }

    public void setPurchaseProducts(List<PurchaseProduct> purchaseProducts) {
        this.purchaseProducts = purchaseProducts;
    }
}
