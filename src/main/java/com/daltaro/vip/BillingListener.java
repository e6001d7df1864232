/*
 * Callbacks from InAppBillingHelper reporting setup, inventory, purchase and subscription
 * outcomes, each with a short status message.
 */
package com.daltaro.vip;

import com.daltaro.thirdparty.billing.PurchaseResult;

public interface BillingListener {

    void onInventoryLoaded(Iterable<PurchaseResult> skus, String message);

    void onSetupSuccess(String message);

    void onSubscribeRequired(String sku, String purchaseToken, String message);

    void onSetupFailure(String message);

    void onQueryFailure(String message);

    void onPurchaseFailure(String message);
}
