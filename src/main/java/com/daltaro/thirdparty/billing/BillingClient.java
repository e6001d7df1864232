/*
 * Wraps the store's billing service for subscriptions only: startSetup binds it once, after which
 * queryInventory, launchPurchase and restorePurchases call it. A purchase the store reports is
 * accepted only when verify confirms its signature against the public key given to the
 * constructor. Outcomes reach listeners through a main-thread Handler, so they arrive after the
 * calling method has returned. queryInventory and launchPurchase mark a single running operation
 * in asyncOperation; a purchase that opens the store's screen stays marked until
 * handleActivityResult takes its result, and starting another operation meanwhile throws
 * IllegalStateException.
 */
package com.daltaro.thirdparty.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import playbilling.PlayBillingService;

/**
 * The app's client for in-app subscriptions. It talks to the store's billing service, verifies
 * every purchase the store reports against the app's public key, and reports each outcome to the
 * listener on the main thread. One operation runs at a time.
 */
public class BillingClient
{
    /**
     * The item type passed on every service call, so only subscription products are queried,
     * bought or restored.
     */
    private static final String ITEM_TYPE_SUBS = "subs";

    public interface SetupFinishedListener
    {
        void onSetupFinished(BillingResult result);
    }

    /**
     * Follows the setup through to the inventory query.
     */
    public interface SetupListener extends SetupFinishedListener
    {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener
    {
        void onPurchaseFinished(BillingResult result, Purchase purchase);

        void onAlreadySubscribed(String sku, String purchaseToken);
    }

    /**
     * Base64 text of an X.509-encoded RSA key, decoded again on each verify call; null or empty
     * makes every purchase fail verification.
     */
    private final String publicKey;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
     * started the operation.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between a successful startSetup and dispose; checkSetup tests it before each
     * service call.
     */
    private PlayBillingService service;
    /**
     * Name of the running operation, or null when idle; it appears in the exception message when a
     * second operation is refused.
     */
    private String asyncOperation;

    /**
     * Request code of the purchase screen now open, -1 when none; handleActivityResult uses it to
     * claim only its own result.
     */
    private int purchaseRequestCode = -1;
    /**
     * Set together with purchaseRequestCode only once the purchase screen is started, and cleared
     * when its result is handled or on dispose.
     */
    private PurchaseListener purchaseListener;

    /**
     * @param base64PublicKey the app's licence key, against which purchase signatures are checked
     */
    public BillingClient(String base64PublicKey)
    {
        this.publicKey = base64PublicKey;
    }

    public void startSetup(final SetupFinishedListener listener)
    {
        // Setup runs once per client unless dispose has cleared the service.
        if (service != null)
        {
            throw new IllegalStateException("Billing is already set up");
        }

        PlayBillingService billingService = new PlayBillingService();
        BillingResult result;
        try
        {
            int response = billingService.isBillingSupported(ITEM_TYPE_SUBS);
            // The service is kept only when it reports subscriptions supported; otherwise service
            // stays null and every later operation throws from checkSetup.
            if (response == PlayBillingService.OK)
            {
                service = billingService;
                result = new BillingResult(BillingResult.OK, "Setup successful");
            }
            else
            {
                result = new BillingResult(response, "Subscriptions not available");
            }
        }
        catch (RemoteException e)
        {
            result = new BillingResult(BillingResult.ERROR, "Billing service unreachable");
        }

        final BillingResult setupResult = result;
        // Although the check ran synchronously, the listener hears of it on a later turn of the
        // main thread.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onSetupFinished(setupResult);
            }
        });
    }

    /**
     * Looks up the products of the given SKUs. Throws IllegalStateException when billing is not
     * set up or another operation is running.
     */
    public void queryInventory(boolean querySkuDetails, List<String> skus, final SetupListener listener)
    {
        checkSetup();
        // Throws before any work when another operation is marked running; the posted runnable
        // releases the mark before calling the listener.
        startAsync("query inventory");

        final Inventory inventory = new Inventory();
        BillingResult result = new BillingResult(BillingResult.OK, "Inventory refreshed");
        // With querySkuDetails false or no SKUs the inventory comes back empty, yet the result is
        // still OK.
        if (querySkuDetails && skus != null && !skus.isEmpty())
        {
            try
            {
                for (PlayBillingService.ProductDetails product : service.getProductDetails(ITEM_TYPE_SUBS, skus))
                {
                    inventory.addDetails(new PurchaseResult(product.sku, product.price, product.title));
                }
            }
            catch (RemoteException e)
            {
                // A service failure drops any details already gathered, because a failed result
                // hands the listener a null inventory.
                result = new BillingResult(BillingResult.ERROR, "Error querying product details");
            }
        }

        final BillingResult queryResult = result;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                endAsync();
                listener.onQueryInventoryFinished(queryResult, queryResult.isSuccess() ? inventory : null);
            }
        });
    }

    /**
     * Asks the store to buy the subscription. When the store offers a purchase screen it is
     * started for requestCode, and its result must be passed to handleActivityResult.
     */
    public void launchPurchase(Activity activity, String sku, int requestCode, final PurchaseListener listener,
                               String developerPayload)
    {
        checkSetup();
        startAsync("launch purchase");

        BillingResult failure;
        try
        {
            PlayBillingService.BuyResponse response = service.getBuyIntent(sku, ITEM_TYPE_SUBS, developerPayload);
            // The screen is started only when the code is OK and an intent came back; any other
            // response is reported with the store's own code.
            if (response.responseCode == PlayBillingService.OK && response.buyIntent != null)
            {
                // Stored before the screen starts so handleActivityResult can recognise its
                // result; returning here skips endAsync, keeping the operation marked until then.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(response.buyIntent.getIntentSender(), requestCode,
                        new Intent(), 0, 0, 0);
                return;
            }
            failure = new BillingResult(response.responseCode, "Unable to buy item");
        }
        catch (RemoteException | IntentSender.SendIntentException e)
        {
            failure = new BillingResult(BillingResult.ERROR, "Failed to send purchase intent");
        }

        final BillingResult purchaseResult = failure;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                endAsync();
                listener.onPurchaseFinished(purchaseResult, null);
            }
        });
    }

    /**
     * Handles the purchase screen's result. Returns false when the result belongs to another
     * request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with another request code are left untouched, so the caller can go on handling
        // them itself.
        if (requestCode != purchaseRequestCode || purchaseListener == null)
        {
            return false;
        }

        // State is cleared before any callback, so the listener may start a new purchase from
        // inside onPurchaseFinished.
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        purchaseRequestCode = -1;
        endAsync();

        // Cancellation is checked before the data, since a cancelled screen may return none.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELLED, "Purchase canceled"), null);
            return true;
        }
        if (data == null)
        {
            listener.onPurchaseFinished(new BillingResult(BillingResult.BAD_RESPONSE, "Null data in purchase result"), null);
            return true;
        }

        // A result without a response code takes the service's error code, so it is reported as a
        // problem purchasing.
        int response = data.getIntExtra(PlayBillingService.RESPONSE_CODE, PlayBillingService.ERROR);
        String purchaseData = data.getStringExtra(PlayBillingService.PURCHASE_DATA);
        String signature = data.getStringExtra(PlayBillingService.DATA_SIGNATURE);

        if (resultCode != Activity.RESULT_OK || response != PlayBillingService.OK)
        {
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item"), null);
        }
        else if (purchaseData == null || signature == null)
        {
            listener.onPurchaseFinished(new BillingResult(BillingResult.BAD_RESPONSE, "Purchase data missing"), null);
        }
        else if (!verify(purchaseData, signature))
        {
            listener.onPurchaseFinished(new BillingResult(BillingResult.VERIFICATION_FAILED, "Signature verification failed"), null);
        }
        else
        {
            try
            {
                // The Purchase constructor throws when the JSON lacks productId or purchaseToken,
                // which is reported below as a bad response.
                listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Success"), new Purchase(purchaseData));
            }
            catch (JSONException e)
            {
                listener.onPurchaseFinished(new BillingResult(BillingResult.BAD_RESPONSE, "Failed to parse purchase data"), null);
            }
        }
        return true;
    }

    /**
     * Reports each subscription the store says is owned, once its signature checks out.
     */
    public void restorePurchases(final PurchaseListener listener) throws JSONException, RemoteException
    {
        // This operation does not mark asyncOperation; service and JSON errors are thrown to the
        // caller instead of reported to the listener.
        checkSetup();

        for (PlayBillingService.OwnedPurchase owned : service.getPurchases(ITEM_TYPE_SUBS))
        {
            // Purchases that fail verification are skipped; one with unreadable JSON throws out of
            // the loop, while callbacks already posted for earlier purchases still run.
            if (verify(owned.purchaseData, owned.signature))
            {
                final Purchase purchase = new Purchase(owned.purchaseData);
                // One posted callback per verified purchase, in the order the service listed them.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onAlreadySubscribed(purchase.getSku(), purchase.getToken());
                    }
                });
            }
        }
    }

    /**
     * Ends whatever operation was marked as running, so a new one may start.
     */
    public void resetAsyncState()
    {
        // Leaves purchaseRequestCode and purchaseListener alone, so an open purchase screen can
        // still deliver its result.
        endAsync();
    }

    public void dispose()
    {
        // Afterwards every operation throws from checkSetup until startSetup succeeds again;
        // callbacks already posted to the handler still run.
        service = null;
        purchaseListener = null;
        purchaseRequestCode = -1;
        asyncOperation = null;
    }

    private void checkSetup()
    {
        if (service == null)
        {
            throw new IllegalStateException("Billing is not set up");
        }
    }

    private void startAsync(String operation)
    {
        if (asyncOperation != null)
        {
            // For example, launching a purchase while a query runs throws "Can't start launch
            // purchase: query inventory is in progress".
            throw new IllegalStateException("Can't start " + operation + ": " + asyncOperation + " is in progress");
        }
        asyncOperation = operation;
    }

    private void endAsync()
    {
        asyncOperation = null;
    }

    private void post(Runnable runnable)
    {
        mainHandler.post(runnable);
    }

    /**
     * Checks the store's signature of the purchase data with the app's public key (RSA, SHA1).
     * A missing or malformed key verifies nothing.
     */
    private boolean verify(String signedData, String signature)
    {
        if (publicKey == null || publicKey.isEmpty() || signedData == null || signature == null)
        {
            return false;
        }
        try
        {
            // The key is decoded from Base64 and read as an X.509 public key on every call.
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the purchase JSON exactly as the store sent
            // it.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            // Any failure, such as bad Base64, a wrong key format or an unavailable algorithm,
            // counts as unverified rather than throwing.
            return false;
        }
    }
}
