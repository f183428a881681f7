/*
 * Declares a lookup that returns a price string for an id.
 */
package com.dalrirel.higherlowergame.module.packDetails;

public interface IFetchPackPrice {
    String checkPrice(String id);
}
