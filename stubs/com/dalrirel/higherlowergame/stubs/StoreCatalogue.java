// Stand-in for the app stores' product catalogue (Google Play and Amazon Appstore), written for
// this project, with only the members the store stand-ins use.
package com.dalrirel.higherlowergame.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The products on sale and their prices. The stores are unpaid: nothing can be bought through
 * them and no user owns anything.
 */
public final class StoreCatalogue {

    private static final Map<String, String> PRICES = new LinkedHashMap<String, String>();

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
}
