/*
 * Reports whether a purchase provider is ready for requests.
 */
package com.dalrirel.higherlowergame.shared.purchasing;

public interface PurchaseProviderConnectionCallback {
    void onPurchaseProviderConnected();
    void onPurchaseProviderConnectionFailed();
}
