package com.dalrirel.higherlowergame;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Test code in the Amazon store's place for a user who owns some SKUs: registered with the
 * stand-in PurchasingService, it hands each answer on to the app's listener, with receipts for
 * the owned SKUs added to purchase updates. A test buys only an SKU it gave, so a refused
 * purchase is answered as already purchased, with the first owned SKU's receipt.
 */
final class OwnedOnFire implements PurchasingListener {
    private final PurchasingListener app;
    private final List<Receipt> receipts = new ArrayList<>();

    OwnedOnFire(PurchasingListener app, String... owned) {
        this.app = app;
        for (String sku : owned) receipts.add(new Receipt(sku, "receipt-" + sku));
    }

    public void onUserDataResponse(UserDataResponse response) {
        app.onUserDataResponse(response);
    }

    public void onProductDataResponse(ProductDataResponse response) {
        app.onProductDataResponse(response);
    }

    public void onPurchaseResponse(PurchaseResponse response) {
        app.onPurchaseResponse(response.getRequestStatus() != PurchaseResponse.RequestStatus.FAILED ? response
                : new PurchaseResponse(PurchaseResponse.RequestStatus.ALREADY_PURCHASED, receipts.get(0)));
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        List<Receipt> all = new ArrayList<>(response.getReceipts());
        all.addAll(receipts);
        app.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(response.getRequestStatus(), all));
    }
}
