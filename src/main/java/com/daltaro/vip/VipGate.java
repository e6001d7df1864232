/*
 * Static gate that decides VIP status and opens the VIP pay gate screen. initBilling builds a
 * BillingClient from a key in app resources and a subscription-mode InAppBillingHelper. On
 * successful setup, VipListener restores purchases, and each reported subscription is sent to the
 * server for validation. A validated active VIP sets vipPurchased and updates the stored login.
 * isVipUser combines that flag with the subscription setting from Model init data and the login's
 * VIP data.
 */
package com.daltaro.vip;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.VictoriousApp;
import com.daltaro.activities.VipPayGateActivity;
import com.daltaro.mvp.tracking.PaygateTracker;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.InitData;
import com.daltaro.model.Model;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.PurchaseData;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.VipData;
import com.daltaro.net.Requests;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.thirdparty.billing.BillingClient;
import com.daltaro.thirdparty.billing.PurchaseResult;

public class VipGate {
    /**
     * Static so VipListener.onSetupSuccess can reach it; each initBilling call replaces it.
     */
    private static InAppBillingHelper billingHelper;
    /**
     * Cleared by initBilling and set only when handlePurchase sees a validated active VIP.
     */
    private static boolean vipPurchased = false;

    // True when subscriptions are enabled and the user has no active VIP, or a purchase was just validated.
    public static boolean isVipUser() {
        // Example: subscriptions enabled and the user's VIP inactive gives true; enabled, active
        // and not just purchased gives false; subscriptions disabled gives false in every case.
        boolean isVipActive = false;

        if (isSubscriptionEnabled()) {
            final User user = ComponentFacade.getUserLogin();
            // A null user or missing VIP data counts as unverified.
            final VipData userVip = null != user ? user.getVip() : null;
            final boolean vipStatusVerified = null != userVip && userVip.isActive();

            if (!vipStatusVerified || vipPurchased) {
                isVipActive = true;
            }
        }

        return isVipActive;
    }

    public static boolean isVipContent(final ViewedContent content) {
        // The && short-circuits, so isVipUser is not consulted for content that is not flagged
        // VIP.
        return FestivalComponentFacade.isVip(content) && isVipUser();
    }

    public static boolean isAccessAllowed() {
        return true;
    }

    /**
     * Because FLAG_ACTIVITY_NEW_TASK is not set, callers should pass an Activity context; the
     * platform rejects starting an activity from other contexts without it.
     */
    public static void launchVipPayGate(final Context context, final int accessType, final ContentReference contentReference, final String parentId, final String sourceContext) {
        final Intent intent = new Intent();
        final Bundle extras = new Bundle();
        extras.putInt("access_type", accessType);
        extras.putSerializable("content_reference", contentReference);
        extras.putString("parent_id", parentId);
        extras.putString("source_context", sourceContext);

        intent.putExtras(extras);
        intent.setClass(context, VipPayGateActivity.class);
        context.startActivity(intent);
    }

    public static void launchVipPayGateForType(final Context context, final int accessType) {
        // Sets only the access type; the content reference, parent id and source context extras
        // are stored as null.
        launchVipPayGate(context, accessType, null, null, null);
    }

    public static void initBilling() {
        // Clears any earlier validated purchase before a new billing session starts.
        vipPurchased = false;
        final Resources resources = VictoriousApp.getAppContext().getResources();
        final String key = resources.getString(R.string.google_play_key);
        final BillingClient billing = new BillingClient(key);
        // Subscription mode needs no SKU list or activity, so startSetup only checks that the
        // client exists. The setup result comes back to VipListener.
        billingHelper = new InAppBillingHelper(new VipListener(), billing);
        billingHelper.startSetup();
    }

    private static boolean isSubscriptionEnabled() {
        final Model model = Model.getInstance();
        if (null != model) {
            final InitData initData = model.getInitData();
            // A missing model or missing init data means subscriptions are treated as disabled.
            return (null != initData) && (initData.getSubscription().isEnabled());
        }
        return false;
    }

    /**
     * Handles the server validation request. Both result methods cast their extra object to
     * VipListener, matching the listener given to the superclass.
     */
    private static class VipVerificationCallback extends RequestCallback {
        public VipVerificationCallback(VipListener listener) {
            super(listener);
        }

        @Override
        protected void onFailureCalled(ApiException error, Object object) {
            VipListener listener = (VipListener) object;
            handleFailure(error, listener);
        }

        @Override
        public void onSuccessCalled(Object object, Object listener) {
            handlePurchase((PurchaseData) object, (VipListener) listener);
        }

        public void handlePurchase(final PurchaseData data, VipListener listener) {
            // Only an active VIP in the response with a logged-in user records the purchase. That
            // setting of vipPurchased makes isVipUser true while subscriptions are enabled. If the
            // login has no VIP data, the flag is still set but the stored login is left unchanged.
            VipData userVip = data.getVipData();
            final boolean isVip = (null != userVip && userVip.isActive());

            final UserLogin user = ComponentFacade.getUserLogin();
            if (null != user && isVip) {
                new PaygateTracker().trackVipPurchase();
                vipPurchased = true;

                final VipData vip = user.getVip();
                if (null != vip) {
                    vip.setIsActive(true);
                    user.setVip(vip);
                    ComponentFacade.setUserLogin(user);
                }
            }
        }

        protected void handleFailure(final ApiException error, final VipListener listener) {
            // Failure is only logged; vipPurchased stays as it was and the listener is not used.
            StringUtils.logError(error);
        }
    }

    /**
     * Acts only on setup success and subscription reports; inventory, setup, query and purchase
     * failures are ignored silently.
     */
    private static class VipListener implements BillingListener {
        @Override
        public void onInventoryLoaded(Iterable<PurchaseResult> list, String message) {}

        @Override
        public void onSetupSuccess(String message) {
            // Once setup succeeds, existing purchases are restored, and any subscription reported
            // back arrives in onSubmitRequired below.
            billingHelper.restorePurchases();
        }

        @Override
        public void onSetupFailure(String message) {}

        @Override
        public void onQueryFailure(String message) {}

        @Override
        public void onSubscribeRequired(String sku, String purchaseToken, String message) {
            // Sends the SKU and token to the purchase URL from network resources;
            // VipVerificationCallback handles the server's answer.
            final String purchaseURL = ComponentFacade.getNetworkResources().getPurchaseURL();
            Requests.validateVipSubscription(new VipVerificationCallback(this), sku, purchaseToken, purchaseURL);
        }

        @Override
        public void onPurchaseFailure(String message) {}
    }
}
