/*
 * Adapts Google Play's in-app billing service to IPurchaseFromIapProvider through a bound AIDL
 * service, using API version 3 and the "inapp" product type for every call. Binding starts in the
 * constructor. The service field is set only in onServiceConnected, which then reports the
 * connection, so no request method may run before that callback or after a disconnect clears the
 * field. Each request is a synchronous remote call that returns a Bundle, and its RESPONSE_CODE is
 * checked before handlers are called on the caller's thread.
 */
package com.dalrirel.higherlowergame.shared.purchasing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.dalrirel.higherlowergame.shared.security.EncryptionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleProductIapProvider implements IPurchaseFromIapProvider, ServiceConnection {

    private final Context context;
    /**
     * Null until bound and again after a disconnect, yet every request method uses it without a
     * check.
     */
    private IInAppBillingService service;
    private PurchaseProviderConnectionCallback connectionHandler;

    public GoogleProductIapProvider(Context context, PurchaseProviderConnectionCallback connectionCallback) {
        this.context = context;
        this.connectionHandler = connectionCallback;

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // False means the service could not be found or bound, so the failure is reported at once.
        // True only means binding has started.
        if (!context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)) {
            connectionHandler.onPurchaseProviderConnectionFailed();
        }
    }

    @Override
    public void startPurchase(String itemSku, ICompletePurchaseFromIapProvider completePurchaseHandler) throws RemoteException {

        // The encrypted SKU is sent as the developer payload, the last argument of getBuyIntent.
        String user = EncryptionManager.encryptData(itemSku);

        Bundle intentBundle = service.getBuyIntent(3, context.getPackageName(), itemSku, "inapp", user);
        int purchaseResponseCode = intentBundle.getInt("RESPONSE_CODE");

        // 0 is RESULT_OK, 7 is RESULT_ITEM_ALREADY_OWNED, anything else is treated as a failure
        if(purchaseResponseCode == 0){
            PendingIntent pendingIntent = intentBundle.getParcelable("BUY_INTENT");
            // If the bundle has no BUY_INTENT, the handler gets no callback at all.
            if(pendingIntent != null){
                completePurchaseHandler.onPurchaseInitiated(itemSku, pendingIntent.getIntentSender());
            }
        } else if(purchaseResponseCode == 7) {
            // Owned products skip the purchase screen and go straight to the already-purchased
            // path with an empty message.
            completePurchaseHandler.onAlreadyPurchased(itemSku, "");
        } else {
            completePurchaseHandler.onPurchaseFailed();
        }
    }

    @Override
    public void getPurchasedProductSkus(IHandlePurchasedSkusFromIapProvider skusHandler) throws RemoteException, JSONException {
        // A null continuation token asks for the first page of owned items.
        Bundle purchaseBundle = service.getPurchases(3, context.getPackageName(), "inapp", null);

        // On a non-zero code the handler is not called, unlike the Amazon provider, which passes
        // null on failure.
        if(purchaseBundle.getInt("RESPONSE_CODE") == 0){

            List<String> purchasedSkus = new ArrayList<String>();
            List<String> ownedSkus = purchaseBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if(ownedSkus != null) {
                for (int i = 0; i < ownedSkus.size(); ++i) {

                    String purchaseData = ownedSkus.get(i);
                    // Each entry is a JSON purchase record, and only its productId is kept. A
                    // malformed entry throws JSONException out to the caller.
                    String sku = new JSONObject(purchaseData).get("productId").toString();
                    purchasedSkus.add(sku);
                }
            }

            // An OK response with no data list still calls the handler, with an empty list.
            skusHandler.handle(purchasedSkus);
        }
    }

    @Override
    public void getProductPrice(String productSku, IHandleProductPriceFromIapProvider productPriceHandler) throws RemoteException, JSONException {

        // The query bundle must carry its SKUs as a list under ITEM_ID_LIST, even for one product.
        ArrayList<String> extraSKUs = new ArrayList<String>();
        extraSKUs.add(productSku);

        Bundle skuDetailsBundle = new Bundle();
        skuDetailsBundle.putStringArrayList("ITEM_ID_LIST", extraSKUs);

        Bundle productDetails = service.getSkuDetails(3, context.getPackageName(), "inapp", skuDetailsBundle);

        if(productDetails.getInt("RESPONSE_CODE") == 0){
            List<String> details = productDetails.getStringArrayList("DETAILS_LIST");

            if(details == null){
                productPriceHandler.handle(null);
                return;
            }

            // Details come back as JSON strings. The first one whose productId matches is used,
            // and its formatted price string is passed on.
            for (String singleDetails : details) {

                JSONObject details_json = new JSONObject(singleDetails);

                String sku = details_json.getString("productId");
                String price = details_json.getString("price");
                if(productSku.equals(sku)) {
                    productPriceHandler.handle(price);
                    return;
                }
            }
        }

        // Reached on a non-zero code or when no detail matches, so the handler gets exactly one
        // call unless a call above throws.
        productPriceHandler.handle(null);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Requests after this fail on the null service until a reconnect sets it again.
        service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        service = IInAppBillingService.Stub.asInterface(iBinder);
        // The connection is reported only after the service interface is stored, so callers can
        // start requests from the callback.
        connectionHandler.onPurchaseProviderConnected();
    }
}
