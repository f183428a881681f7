/*
 * Notified once the ad-free product is recorded as purchased.
 */
package com.dalrirel.higherlowergame.shared.purchasing;

public interface IHandleAdRemovedPurchased {
    void onPurchaseCompleted();
}
