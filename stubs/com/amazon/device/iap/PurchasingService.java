// Stand-in for the Amazon In-App Purchasing SDK, written for this project, with only the
// members the app calls.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.dalrirel.higherlowergame.stubs.StoreCatalogue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Answers from the unpaid {@link StoreCatalogue}: a purchase never succeeds and no receipt is
 * ever listed. Every answer is posted to the main looper, to the listener registered at the time
 * it runs.
 */
public final class PurchasingService {

    private static final String TAG = "PurchasingService";

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    /**
     * This stub ignores the context and only keeps the listener, unlike the Amazon SDK, which
     * needs the context to register.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void purchase(final String sku) {
        final PurchaseResponse response = new PurchaseResponse(StoreCatalogue.priceOf(sku) == null
                ? PurchaseResponse.RequestStatus.INVALID_SKU : PurchaseResponse.RequestStatus.FAILED, null);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchaseResponse(response);
                }
            }
        });
    }

    /**
     * This stub ignores reset and always answers SUCCESSFUL with an empty receipt list, unlike the
     * Amazon SDK, which lists receipts from the start when reset is true.
     */
    public static void getPurchaseUpdates(boolean reset) {
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>());
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchaseUpdatesResponse(response);
                }
            }
        });
    }

    public static void getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<String, Product>();
        for (String sku : skus) {
            String price = StoreCatalogue.priceOf(sku);
            if (price != null) {
                products.put(sku, new Product(price));
            }
        }
        final ProductDataResponse response =
                new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProductDataResponse(response);
                }
            }
        });
    }

    /**
     * This stub only writes to the log, unlike the Amazon SDK, which reports the fulfillment to
     * the Appstore.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        Log.i(TAG, "Fulfillment of " + receiptId + ": " + fulfillmentResult);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
