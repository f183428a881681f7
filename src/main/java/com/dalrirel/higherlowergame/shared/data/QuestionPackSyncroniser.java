/*
 * Keeps a JSON list of question packs in storage under one key, seeds it from a bundled asset when
 * nothing is stored yet, and marks packs as purchased from the SKUs a product store reports.
 * ensurePackDataExistsOnDisk should run before a sync, because the update step parses whatever
 * string is stored and loops over the result. A sync asks the provider for purchased SKUs,
 * rewrites the stored list with matching packs flagged, records an ad-free purchase in shared
 * preferences, then fires the completion callback. If starting the request throws, the callback
 * fires at once and storage is left untouched.
 */
package com.dalrirel.higherlowergame.shared.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrirel.higherlowergame.IPersistToStorage;
import com.dalrirel.higherlowergame.IReadFromStorage;
import com.dalrirel.higherlowergame.QuestionPackEntity;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.purchasing.IHandlePurchasedSkusFromIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.IPurchaseFromIapProvider;
import com.dalrirel.higherlowergame.shared.security.EncryptionManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class QuestionPackSyncroniser implements ISyncQuestionPacks {

    private static final String PACK_STORAGE_KEY = "pack";
    private static final String PACKS_ASSET_NAME = "categories";

    private IPersistToStorage storage;
    private IReadFromStorage localAssets;
    /**
     * Dates in the stored JSON are read and written as day/month/year.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy").create();
    /**
     * Captures the generic list type so Gson builds QuestionPackEntity objects rather than untyped
     * maps.
     */
    private final Type listType = new TypeToken<List<QuestionPackEntity>>(){}.getType();

    public QuestionPackSyncroniser(IReadFromStorage localAssets, IPersistToStorage storage) {
        this.localAssets = localAssets;
        this.storage = storage;
    }

    @Override
    public void ensurePackDataExistsOnDisk() {
        String storedQuestionJson = storage.getString(PACK_STORAGE_KEY);
        // Seeds only when nothing is stored, so purchase flags written by an earlier sync are not
        // overwritten by the asset copy.
        if(storedQuestionJson == null) {
            String packsJson = localAssets.getString(PACKS_ASSET_NAME);
            storage.storeString(PACK_STORAGE_KEY, packsJson);
        }
    }

    @Override
    public void syncWithRemoteProductStore(IPurchaseFromIapProvider remoteProductStore, final PackSyncCompleteCallback callback) {
        // Any exception thrown during the call still completes the sync, so a waiting caller can
        // move on. This includes an exception from a handler that runs synchronously inside the
        // provider call.
        try {
            remoteProductStore.getPurchasedProductSkus(new IHandlePurchasedSkusFromIapProvider() {
                public void handle(List<String> productSkus) {
                    updateStoredPacksFromRemotePurchases(productSkus);
                    // Called after storage has been rewritten, so listeners see the new purchase
                    // flags.
                    callback.onPackSyncComplete();
                }
            });
        } catch(Exception e) {
            callback.onPackSyncComplete();
        }
    }

    private void updateStoredPacksFromRemotePurchases(List<String> productSkus) {
        // A provider reports a failed lookup with null; keep the stored packs as they are
        if (productSkus == null) {
            return;
        }

        String storedQuestionJson = storage.getString(PACK_STORAGE_KEY);
        // The edits below change only these parsed objects and take effect once they are
        // serialised and stored again.
        List<QuestionPackEntity> packs = gson.fromJson(storedQuestionJson, listType);

        // Each pack is checked against every SKU, and flags are only ever set, never cleared. For
        // example, SKUs ["adfree", b] flag every pack whose purchase ID or bundle purchase ID
        // equals b.
        for (QuestionPackEntity pack : packs) {
            for (String sku : productSkus) {
                if(packIsPurchased(pack, sku)){
                    pack.setIsPurchased(true);
                }
            }
        }

        // The whole list is written back even when no flag changed.
        String serialisedPacks = gson.toJson(packs);
        storage.storeString(PACK_STORAGE_KEY, serialisedPacks);

        // The literal "adfree" SKU is also recorded in the app's private preferences, keyed by its
        // encrypted form. This is the same key AdRemovalPurchaseProcess stores when the SKU it
        // buys is "adfree".
        for (String purchaseId : productSkus) {
            String adFreeSKU = "adfree";
            if(purchaseId.equals(adFreeSKU)) {
                Context context = AndroidApplication.getInstance();
                SharedPreferences sharedPref = context.getSharedPreferences(
                        context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(EncryptionManager.encryptData(adFreeSKU), true);
                editor.apply();
            }
        }
    }

    /**
     * The pack's IDs are the receivers here, so the purchase ID must be non-null. The bundle ID
     * must also be non-null whenever the purchase ID does not match.
     */
    private boolean packIsPurchased(QuestionPackEntity pack, String sku) {
        return pack.getPurchaseId().equals(sku) || pack.getBundlePurchaseId().equals(sku);
    }
}
