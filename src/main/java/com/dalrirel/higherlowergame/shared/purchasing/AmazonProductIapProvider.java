/*
 * Adapts the Amazon in-app purchasing service to IPurchaseFromIapProvider. Each request method
 * records the handler to use and fires an asynchronous PurchasingService request, and the
 * PurchasingListener callbacks later route the responses to those handlers. Purchase and
 * purchased-SKU handlers are single fields, so a new request replaces the earlier handler. Price
 * handlers are kept per SKU in a map. The connection is reported as successful on the main thread
 * straight after registering, without waiting on the service.
 */
package com.dalrirel.higherlowergame.shared.purchasing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class AmazonProductIapProvider implements IPurchaseFromIapProvider, PurchasingListener {

    private IHandlePurchasedSkusFromIapProvider purchasedSkusHandler;
    private ICompletePurchaseFromIapProvider purchaseHandler;
    /**
     * Filled by getProductPrice and read when product data arrives. Entries are not removed, and a
     * later request for the same SKU replaces the earlier handler.
     */
    private Map<String, IHandleProductPriceFromIapProvider> productPriceFromIapProviderMap;

    public AmazonProductIapProvider(Context context, PurchaseProviderConnectionCallback connectionCallback) {
        productPriceFromIapProviderMap = new HashMap<String, IHandleProductPriceFromIapProvider>();
        // Registers this object to receive the responses to every PurchasingService request made
        // below.
        PurchasingService.registerListener(context, this);
        // Reported from the main looper, once the application has stored this provider.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always reports success, because this class never calls
                // onPurchaseProviderConnectionFailed.
                connectionCallback.onPurchaseProviderConnected();
            }
        });
    }

    @Override
    public void startPurchase(String itemSku, ICompletePurchaseFromIapProvider completePurchaseHandler) throws RemoteException {
        // Stored before the request so onPurchaseResponse can find it. If a second purchase starts
        // before the first responds, both responses go to the newer handler.
        this.purchaseHandler = completePurchaseHandler;
        PurchasingService.purchase(itemSku);
    }

    @Override
    public void getPurchasedProductSkus(IHandlePurchasedSkusFromIapProvider skusHandler) throws RemoteException, JSONException {
        this.purchasedSkusHandler = skusHandler;
        // Passing true asks for the full purchase history, not only the changes since the last
        // call.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void getProductPrice(String productSku, IHandleProductPriceFromIapProvider productPriceHandler) throws RemoteException, JSONException {

        // Registered before the request so the handler is in place when the response comes back.
        productPriceFromIapProviderMap.put(productSku, productPriceHandler);

        Set<String> productSkus = new HashSet<String>();
        productSkus.add(productSku);
        PurchasingService.getProductData(productSkus);
    }

    /**
     * This class makes no user data request, so this response is ignored.
     */
    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {
    }

    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
        ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();

        switch(status){
            case SUCCESSFUL:
                // Passes each returned product's price string to the handler registered for its
                // SKU.
                for(String productSku : productDataResponse.getProductData().keySet()) {
                    Product product = productDataResponse.getProductData().get(productSku);
                    productPriceFromIapProviderMap.get(productSku).handle(product.getPrice());
                }
                break;
            // On failure no handler is called, so price callers receive nothing at all, not null.
            case FAILED:
            default:
                break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();

        switch(status){
            case SUCCESSFUL:
                // The message argument is always empty for this provider.
                purchaseHandler.onPurchaseCompleted(purchaseResponse.getReceipt().getSku(), "");
                //Tell Amazon Iap you rewarded the user so that it doesn't send it again.
                PurchasingService.notifyFulfillment(purchaseResponse.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
                break;
            case ALREADY_PURCHASED:
                // Already-owned products pass only the SKU on, and no fulfillment notice is sent
                // for them.
                purchaseHandler.onAlreadyPurchased(purchaseResponse.getReceipt().getSku(), "");
                break;
            // Invalid SKU, failure and unsupported all go to the same failure callback, which
            // carries no SKU.
            case INVALID_SKU:
            case FAILED:
            case NOT_SUPPORTED:
                purchaseHandler.onPurchaseFailed();
                break;
            // Any other status calls no handler, so the purchase flow gets no answer.
            default:
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();

        switch(status){
            case SUCCESSFUL:
                List<Receipt> purchaseReceipts = purchaseUpdatesResponse.getReceipts();

               // Only each receipt's SKU is kept, and duplicates stay when several receipts share
               // a SKU.
               List<String> productSkus = new ArrayList<String>();

               for(Receipt receipt : purchaseReceipts){
                   productSkus.add(receipt.getSku());
               }

                purchasedSkusHandler.handle(productSkus);
                break;
            case FAILED:
            case NOT_SUPPORTED:
                // Null, not an empty list, signals a failed lookup; QuestionPackSyncroniser then
                // leaves its stored packs unchanged.
                purchasedSkusHandler.handle(null);
                break;
            // Other statuses call no handler, so a waiting pack sync never gets its completion
            // callback.
            default:
                break;
        }
    }
}
