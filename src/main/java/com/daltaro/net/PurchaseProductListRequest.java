package com.daltaro.net;

import com.daltaro.UserSettings;
import com.daltaro.model.PurchaseProducts;

/**
 * The VIP products on offer for this app, from the "vip.registration.purchase.products.URL"
 * template.
 */
class PurchaseProductListRequest extends TemplateUrlGetRequest<PurchaseProducts> {

    private PurchaseProductListRequest(String url) {
        super(PurchaseProducts.class, true, url);
    }

    public static PurchaseProductListRequest getProducts(String url) {
        String appId = UserSettings.getInstance().getAppId();
        return new PurchaseProductListRequest(new UriParser(url).appId(appId).parse());
    }
}
