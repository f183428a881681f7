// Stand-in for the app stores' product catalogue (Google Play and Amazon Appstore), written for
// this project, with only the members the store stand-ins and tests use.
package com.dalrirel.higherlowergame.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The products on sale and which of them the user owns. The store is unpaid: nothing can be
 * bought through it, so a SKU is owned only when test code marks it so.
 */
public final class StoreCatalogue {

    private static final Map<String, String> PRICES = new LinkedHashMap<String, String>();
    private static final Set<String> OWNED = new LinkedHashSet<String>();

    static {
        PRICES.put("adfree", "£1.49");
        PRICES.put("pack_movies", "£0.99");
        PRICES.put("pack_music", "£0.99");
        PRICES.put("pack_bundle_entertainment", "£1.49");
    }

    private StoreCatalogue() {
    }

    /** The price of a SKU, or null when the SKU is not in the catalogue. */
    public static String priceOf(String sku) {
        return PRICES.get(sku);
    }

    public static synchronized boolean isOwned(String sku) {
        return OWNED.contains(sku);
    }

    /** The owned SKUs, in the order they were marked owned. */
    public static synchronized List<String> ownedSkus() {
        return new ArrayList<String>(OWNED);
    }

    /** Marks a catalogue SKU as owned; for test code only. */
    public static synchronized void markOwned(String sku) {
        if (!PRICES.containsKey(sku)) {
            throw new IllegalArgumentException("Not in the store catalogue: " + sku);
        }
        OWNED.add(sku);
    }

    /** Forgets every owned SKU. */
    public static synchronized void reset() {
        OWNED.clear();
    }
}
