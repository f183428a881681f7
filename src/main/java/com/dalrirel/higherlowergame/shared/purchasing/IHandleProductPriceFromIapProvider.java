/*
 * Receives a product's price string, which may be null.
 */
package com.dalrirel.higherlowergame.shared.purchasing;

public interface IHandleProductPriceFromIapProvider {
    public void handle(String productPrice);
}
