package com.daltaro.net;

import com.daltaro.model.festival.SubscriptionSku;

/**
 * The store product id of the VIP subscription, from the "inapp.sku.URL" template.
 */
class InAppSkuRequest extends TemplateUrlGetRequest<SubscriptionSku> {

    private InAppSkuRequest(String url) {
        super(SubscriptionSku.class, true, url);
    }

    public static InAppSkuRequest getInAppSku(String url) {
        return new InAppSkuRequest(new UriParser(url).parse());
    }
}
