/*
 * Receives the SKUs a user owns; null means the lookup failed.
 */
package com.dalrirel.higherlowergame.shared.purchasing;

import java.util.List;

public interface IHandlePurchasedSkusFromIapProvider {
    void handle(List<String> productSkus);
}
