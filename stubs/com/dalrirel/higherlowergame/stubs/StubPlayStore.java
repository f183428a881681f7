// Stand-in for the Google Play Store's in-app billing service, written for this project, with
// only the members the app calls.
package com.dalrirel.higherlowergame.stubs;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Prices from {@link StoreCatalogue}. The store is unpaid: getPurchases lists no purchase and
 * getBuyIntent answers RESULT_BILLING_UNAVAILABLE (3) for every SKU.
 */
public class StubPlayStore extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        List<String> askedSkus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (askedSkus != null) {
            for (String sku : askedSkus) {
                String price = StoreCatalogue.priceOf(sku);
                if (price != null) {
                    details.add("{\"productId\":" + JSONObject.quote(sku)
                            + ",\"price\":" + JSONObject.quote(price) + "}");
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }
}
