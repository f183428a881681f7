package com.dalrirel.higherlowergame;

import android.os.Bundle;

import com.dalrirel.higherlowergame.stubs.StubPlayStore;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Test code in the Play Store's place for a user who owns some SKUs: lists them among the
 * purchases and answers a buy of one with RESULT_ITEM_ALREADY_OWNED (7). Anything else as the
 * unpaid stand-in answers it.
 */
final class OwnedPlayStore extends StubPlayStore {
    final Set<String> owned = new LinkedHashSet<>();

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
        if (owned.contains(sku)) answer.putInt("RESPONSE_CODE", 7);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
        for (String sku : owned) {
            answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":" + JSONObject.quote(sku) + "}");
        }
        return answer;
    }
}
