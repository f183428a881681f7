/*
 * Common store operations: start purchases, list owned SKUs and fetch prices, with results
 * arriving through handlers.
 */
package com.dalrirel.higherlowergame.shared.purchasing;

public interface IPurchaseFromIapProvider {
    void startPurchase(String productSku, ICompletePurchaseFromIapProvider purchaseHandler) throws Exception;
    void getPurchasedProductSkus(IHandlePurchasedSkusFromIapProvider handler) throws Exception;
    void getProductPrice(String productSku, IHandleProductPriceFromIapProvider handler) throws Exception;
}
