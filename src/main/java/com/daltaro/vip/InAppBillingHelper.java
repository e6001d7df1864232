/*
 * Wraps a BillingClient. startSetup begins setup; restorePurchases, queryInventory and purchase
 * then send asynchronous requests whose results arrive on one BillingCallbacks object and are
 * passed to a BillingListener. The listener and SKU list are static, so each new helper replaces
 * the ones that every callback uses, including callbacks created by earlier helpers. A
 * product-mode constructor takes an activity and SKUs; a subscription-mode constructor takes
 * neither and skips the SKU check. A successful purchase or a failed setup disposes the client and
 * nulls it.
 */
package com.daltaro.vip;

import android.app.Activity;
import android.os.RemoteException;

import com.daltaro.thirdparty.billing.BillingClient;
import com.daltaro.thirdparty.billing.BillingResult;
import com.daltaro.thirdparty.billing.Inventory;
import com.daltaro.thirdparty.billing.Purchase;
import com.daltaro.thirdparty.billing.PurchaseResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class InAppBillingHelper {
    /**
     * Static and shared: the product-mode constructor overwrites it for all helpers, while the
     * subscription constructor leaves the previous list in place. collectSkuDetails reads it.
     */
    private static List<String> skus = new ArrayList<>();
    /**
     * One callbacks object serves setup, query and purchase results, and it holds this helper only
     * weakly.
     */
    BillingCallbacks callbacks = new BillingCallbacks(this);
    private WeakReference<Activity> activityRef;
    private BillingClient billing;
    private boolean subscriptionMode = false;
    /**
     * Static so the static nested BillingCallbacks can reach it; each constructor replaces it.
     */
    private static BillingListener listener;

    public InAppBillingHelper(BillingListener listener, Activity activity, BillingClient billing, List<String> skus) {
        InAppBillingHelper.listener = listener;
        this.activityRef = new WeakReference<>(activity);
        this.billing = billing;
        InAppBillingHelper.skus = skus;
    }

    public InAppBillingHelper(BillingListener listener, BillingClient billing) {
        this.subscriptionMode = true;
        InAppBillingHelper.listener = listener;
        this.billing = billing;
    }

    public void startSetup() {
        // A null or empty SKU list is an error only outside subscription mode. For example, a
        // subscription helper with no SKUs passes, a product helper with an empty list throws, and
        // a null client throws in either mode.
        boolean error = skus == null || skus.size() == 0;

        if ((!subscriptionMode && error) || null == billing) {
            throw new IllegalArgumentException("Cannot make request, key parameters are not properly set");
        }
        billing.startSetup((BillingClient.SetupListener) callbacks);
    }

    public void restorePurchases() {
        try {
            // JSON and remote failures are only logged, so no listener method is called for them.
            billing.restorePurchases((BillingClient.PurchaseListener) callbacks);
        } catch (JSONException | RemoteException e) {
            e.printStackTrace();
        }
    }

    public void queryInventory() {
        try {
            // An IllegalStateException is only logged and no listener method runs.
            billing.queryInventory(true, skus, callbacks);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void purchase(String sku) {
        billing.resetAsyncState();
        try {
            // The activity is held weakly; if it has been collected, nothing is launched and the
            // listener hears nothing.
            Activity activity = activityRef.get();
            if (null != activity) {
                billing.launchPurchase(activity, sku, 10000, callbacks, null);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any dispose error is swallowed and billing is always set to null, so later calls on this
     * helper see no client.
     */
    private void dispose() {
        try {
            if (null != billing) {
                billing.dispose();
            }
        } catch (Exception e) {
        }
        billing = null;
    }

    /**
     * Static nested class with a weak reference, so pending billing callbacks do not keep the
     * helper alive.
     */
    static class BillingCallbacks implements BillingClient.SetupFinishedListener, BillingClient.SetupListener, BillingClient.PurchaseListener {
        private final WeakReference<InAppBillingHelper> helperRef;

        public BillingCallbacks(InAppBillingHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void onSetupFinished(final BillingResult result) {
            final InAppBillingHelper helper = helperRef.get();
            if (null != helper) {
                if (null != helper.billing) {
                    helper.billing.resetAsyncState();
                }

                // Exactly one listener method runs. A null or unsuccessful result disposes the
                // client and reports onSetupFailure; otherwise onSetupSuccess is called. If the
                // helper has been collected, nothing is reported.
                boolean error = (null == result || !result.isSuccess());
                if (!error && result.isSuccess()) {
                    listener.onSetupSuccess("successful startup");
                } else {
                    error = true;
                    helper.dispose();
                }
                if (error) {
                    listener.onSetupFailure("setup failed");
                }
            }
        }

        @Override
        public void onQueryInventoryFinished(final BillingResult result, final Inventory inventory) {
            // Does not look up the helper, so it reports even after the helper is gone. error
            // stays true unless at least one SKU has details. Example: a null result gives "Key
            // parameters are null"; a success with details for no SKU gives the "Failed while
            // querying" message; a null inventory, or a result that is neither failure nor
            // success, is reported as a failure that still carries "successful query".
            String msg = "successful query";
            boolean error = true;
            if (null == result) {
                msg = "Key parameters are null";
            } else if (result.isFailure()) {
                msg = "Query for the inventory failed in the mQueryFinishedListener. Details: " + result.getMessage();
            } else {
                if (null != inventory && result.isSuccess()) {
                    ArrayList<PurchaseResult> products = collectSkuDetails(inventory);
                    if (products.size() > 0) {
                        error = false;
                        listener.onInventoryLoaded(products, msg);
                    } else {
                        msg = "Failed while querying details for product SKUs";
                    }
                }
            }
            if (error) {
                listener.onQueryFailure(msg);
            }
        }

        @Override
        public void onPurchaseFinished(final BillingResult result, final Purchase purchase) {
            final InAppBillingHelper helper = helperRef.get();
            if (null != helper) {
                String msg = "Transaction completed";
                boolean error;

                // Only a successful result with a purchase that has a non-null SKU disposes the
                // client and passes the SKU and token to onSubscribeRequired for validation. Every
                // other case reports onPurchaseFailure, and where the result is neither null nor a
                // failure the message stays "Transaction completed".
                if (null == result) {
                    msg = "Null input parameters, cannot proceed";
                    error = true;
                } else if (result.isFailure()) {
                    msg = "Transaction failed. Error details: " + result.getMessage();
                    error = true;
                } else {
                    if (null != purchase && result.isSuccess()) {
                        String sku = purchase.getSku();
                        if (null != sku) {
                            helper.dispose();
                            error = false;
                            listener.onSubscribeRequired(sku, purchase.getToken(), msg);
                        } else {
                            error = true;
                        }
                    } else {
                        error = true;
                    }
                }
                if (error) {
                    listener.onPurchaseFailure(msg);
                }
            }
        }

        /**
         * Walks the static SKU list in order and keeps only the SKUs the inventory has details
         * for. Example: SKUs [a, b, c] with details for a and c give two results.
         */
        ArrayList<PurchaseResult> collectSkuDetails(Inventory inventory) {
            ArrayList<PurchaseResult> results = new ArrayList<>();
            for (String sku : skus) {
                PurchaseResult result = inventory.getDetails(sku);
                if (null != result) {
                    results.add(result);
                }
            }
            return results;
        }

        @Override
        public void onAlreadySubscribed(final String sku, final String purchaseToken) {
            // Both values must be non-null, or nothing is reported. Unlike a completed purchase,
            // this does not dispose the client.
            if (null != sku && null != purchaseToken) {
                listener.onSubscribeRequired(sku, purchaseToken, "Already subscribed");
            }
        }
    }
}
