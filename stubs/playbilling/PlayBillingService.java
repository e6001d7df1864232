/*
 * Stand-in for the Play Store in-app billing service, which can't be reached here. It is not a
 * rebuild of the store: it answers unpaid. Setup works and product details come from its listing
 * of the app's products (title = SKU, with the listed price); a purchase is never paid, and
 * restoring finds no purchase. It holds no key and signs nothing, so the app's purchase checks stay in force.
 */
package playbilling;

import android.app.PendingIntent;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayBillingService
{
    public static final int OK = 0;
    public static final int ERROR = 6;
    /** The payment was not made: the only answer this stand-in gives to a purchase. */
    public static final int NOT_PAID = 9;

    /** Extras of the purchase screen's result intent. */
    public static final String RESPONSE_CODE = "billing_response_code";
    public static final String PURCHASE_DATA = "billing_purchase_data";
    public static final String DATA_SIGNATURE = "billing_data_signature";

    /** The store's listing of the app's products: SKU and price, as the store account sets them up. */
    private static final String[][] LISTING = {{"vip_monthly", "$4.99"}, {"vip_yearly", "$49.99"}};

    public int isBillingSupported(String itemType) throws RemoteException
    {
        return OK;
    }

    /**
     * One product per listed SKU asked for, with its price; a SKU the store doesn't list gets no details.
     */
    public List<ProductDetails> getProductDetails(String itemType, List<String> skus) throws RemoteException
    {
        List<ProductDetails> details = new ArrayList<>();
        for (String[] product : LISTING)
        {
            if (skus.contains(product[0]))
            {
                details.add(new ProductDetails(product[0], product[1], product[0]));
            }
        }
        return details;
    }

    /**
     * Nothing was ever bought here.
     */
    public List<OwnedPurchase> getPurchases(String itemType) throws RemoteException
    {
        return Collections.emptyList();
    }

    /**
     * No purchase screen is offered: the answer is always NOT_PAID.
     */
    public BuyResponse getBuyIntent(String sku, String itemType, String developerPayload) throws RemoteException
    {
        return new BuyResponse(NOT_PAID, null);
    }

    public static class ProductDetails
    {
        public final String sku;
        public final String price;
        public final String title;

        public ProductDetails(String sku, String price, String title)
        {
            this.sku = sku;
            this.price = price;
            this.title = title;
        }
    }

    public static class OwnedPurchase
    {
        /** JSON with "productId" and "purchaseToken". */
        public final String purchaseData;
        public final String signature;

        public OwnedPurchase(String purchaseData, String signature)
        {
            this.purchaseData = purchaseData;
            this.signature = signature;
        }
    }

    public static class BuyResponse
    {
        public final int responseCode;
        /** The purchase screen to start, or null when there is none. */
        public final PendingIntent buyIntent;

        public BuyResponse(int responseCode, PendingIntent buyIntent)
        {
            this.responseCode = responseCode;
            this.buyIntent = buyIntent;
        }
    }
}
