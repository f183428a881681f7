/*
 * Callbacks a provider uses to report a purchase: screen ready, already owned, completed, or
 * failed.
 */
package com.dalrirel.higherlowergame.shared.purchasing;

import android.content.IntentSender;

public interface ICompletePurchaseFromIapProvider {
    void onPurchaseInitiated(String sku, IntentSender intentSender);
    void onAlreadyPurchased(String sku, String message);
    void onPurchaseCompleted(String sku, String message);
    void onPurchaseFailed();
}
