/*
 * Checks start-up end to end under Robolectric. Each test prepares AppHost and launches through
 * MainActivity to the pack library, then reads what the app stored back through fresh repositories
 * over the preferences. The tests cover seeding on first start, keeping ownership across starts,
 * challenge unlocks, restoring Play and Amazon purchases, and an unreachable store. Two checks
 * need no app: one on the pack repository's types and one on the syncroniser, both over an
 * in-memory map.
 */
package com.dalrirel.higherlowergame;

import android.widget.GridView;

import com.dalrirel.higherlowergame.challenges.Challenge;
import com.dalrirel.higherlowergame.challenges.ChallengeRepository;
import com.dalrirel.higherlowergame.module.packLibrary.LibraryGrids;
import com.dalrirel.higherlowergame.module.packLibrary.PackLibraryActivity;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.data.QuestionPackSyncroniser;
import com.dalrirel.higherlowergame.shared.purchasing.AmazonProductIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.ICompletePurchaseFromIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.IHandleProductPriceFromIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.IHandlePurchasedSkusFromIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.IPurchaseFromIapProvider;
import com.dalrirel.higherlowergame.shared.storage.PackageStore;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test. The billing bind is registered again for each test's application,
        // while the terms server and its URL property are set up only once.
        AppHost.prepare();
    }


    @Test
    public void firstStartSeedsAndLaterStartKeeps() {
        // The first start seeds one owned pack, three unowned, two premium, challenge scores 5, 10
        // and 15, and no ad-free flag.
        AppHost.start(PackLibraryActivity.class);
        assertEquals("[general]", ids(OwnedPack.class));
        assertEquals("[animals, food, sport]", ids(UnownedPack.class));
        assertEquals("[movies, music]", ids(PremiumPack.class));
        List<Integer> scores = new ArrayList<>();
        for (Challenge challenge : challenges().getAll()) scores.add(challenge.challengeScore);
        assertEquals(Arrays.asList(5, 10, 15), scores);
        assertFalse(AppHost.adFree());

        // Marking sport owned between two starts shows that the second start keeps stored
        // ownership instead of seeding again.
        repository().storePackOwned("sport");
        AppHost.start(PackLibraryActivity.class);
        assertEquals("[general, sport]", ids(OwnedPack.class));
    }

    @Test
    public void completedChallengeUnlocksPackAtStart() {
        AppHost.start(PackLibraryActivity.class);
        // After the challenge with score 5 is completed, the next start is expected to move
        // animals from unowned to owned.
        challenges().setChallengeAsCompleted(5, null);
        PackLibraryActivity library = AppHost.start(PackLibraryActivity.class);
        // Reads the grid's cards, not only storage, so the screen must show the unlock, after
        // general.
        assertEquals(Arrays.asList("general", "animals"), LibraryGrids.cards((GridView) library.findViewById(R.id.owned_packs)));
        assertEquals("[food, sport]", ids(UnownedPack.class));
    }

    @Test
    public void startRestoresPurchases() {
        // The SKUs are owned before start, so the store lists them when the app restores
        // purchases.
        AppHost.own("adfree");
        AppHost.own("pack_movies");
        AppHost.start(PackLibraryActivity.class);
        assertEquals("[general, movies]", ids(OwnedPack.class));
        assertTrue(AppHost.adFree());

        // Owning the bundle SKU later adds music on the next start, while movies stays owned.
        AppHost.own("pack_bundle_entertainment");
        AppHost.start(PackLibraryActivity.class);
        assertEquals("[general, movies, music]", ids(OwnedPack.class));
    }

    @Test
    public void storeUnreachableStillOpensLibrary() {
        // With the billing action unbindable, the library still opens and the offline toast text
        // is matched word for word.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(AppHost.BILLING_BIND);
        AppHost.start(PackLibraryActivity.class);
        assertEquals("Could not connect to store. Purchases will not be restored whilst offline.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fireDeviceStartsThroughAmazon() {
        // Set before create, so isAmazonFireDevice is true when the provider is chosen.
        ShadowBuild.setManufacturer("Amazon");
        // Only create runs here: ownOnFire needs the provider that create builds, and its listener
        // is registered before start and resume run.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppHost.launch()).create();
        assertTrue(AndroidApplication.getInstance().getRemoteProductProvider() instanceof AmazonProductIapProvider);
        AppHost.ownOnFire("pack_movies", "adfree");
        main.start().postCreate(null).resume().visible();
        AppHost.idle();
        AppHost.next(main.get(), PackLibraryActivity.class);
        assertEquals("[general, movies]", ids(OwnedPack.class));
        assertTrue(AppHost.adFree());
    }

    @Test
    public void fireDeviceStartsAgain() {
        // There are no assertions: the test passes as long as neither of two starts on a Fire
        // device throws.
        ShadowBuild.setManufacturer("Amazon");
        AppHost.start(PackLibraryActivity.class);
        AppHost.start(PackLibraryActivity.class);
    }

    @Test
    public void repositoryPackTypes() {
        // Packs differ only by purchased and app_purchase_id: purchased true gives an owned pack,
        // false with an empty SKU an unowned pack, and false with a SKU a premium pack.
        Memory memory = new Memory("[" + pack("o", true, "") + "," + pack("u", false, "") + "," + pack("p", false, "sku_p") + "]");
        QuestionPackRepository packs = new QuestionPackRepository(memory);
        assertTrue(packs.getPackById("o") instanceof OwnedPack);
        assertTrue(packs.getPackById("u") instanceof UnownedPack);
        assertTrue(packs.getPackById("p") instanceof PremiumPack);
        packs.storePackOwned("u");
        packs.storePackOwned("p");
        // An unknown id must neither throw nor add a pack, which the count of three checks.
        packs.storePackOwned("nothing");
        for (QuestionPack pack : packs.getAllPacks()) assertTrue(pack.id, pack instanceof OwnedPack);
        assertEquals(3, packs.getAllPacks().size());
    }

    @Test
    public void syncKeepsPacksWhenStoreReportsNull() throws Exception {
        String json = "[" + pack("p", false, "sku_p") + "]";
        Memory memory = new Memory(json);
        List<IHandlePurchasedSkusFromIapProvider> asked = new ArrayList<>();
        boolean[] done = {false};
        // The same map serves as both storage arguments, and the provider records its handler
        // instead of answering, so the test can answer with null itself.
        new QuestionPackSyncroniser(memory, memory).syncWithRemoteProductStore(new IPurchaseFromIapProvider() {
            public void startPurchase(String sku, ICompletePurchaseFromIapProvider handler) {}
            public void getProductPrice(String sku, IHandleProductPriceFromIapProvider handler) {}
            public void getPurchasedProductSkus(IHandlePurchasedSkusFromIapProvider handler) {
                asked.add(handler);
            }
        }, () -> done[0] = true);
        // A null SKU list must still finish the sync and leave the stored text exactly as it was.
        asked.get(0).handle(null);
        assertTrue(done[0]);
        assertEquals(json, memory.getString("pack"));
    }

    private static String pack(String id, boolean purchased, String sku) {
        // Builds one pack's JSON with only the fields these tests vary; bundle_purchase_id is
        // always empty.
        return "{\"id\":\"" + id + "\",\"app_purchase_id\":\"" + sku + "\",\"bundle_purchase_id\":\"\",\"purchased\":" + purchased + "}";
    }

    private static QuestionPackRepository repository() {
        // A new repository on each call reads the current preferences, so the results reflect what
        // the app wrote last.
        return new QuestionPackRepository(new SharedPreferencesStore());
    }

    private static ChallengeRepository challenges() {
        return new ChallengeRepository(new SharedPreferencesStore(), new PackageStore());
    }

    /**
     * Filters by runtime class and keeps the repository's order, so the expected strings depend on
     * that order.
     */
    private static String ids(Class<? extends QuestionPack> type) {
        List<String> ids = new ArrayList<>();
        for (QuestionPack pack : repository().getAllPacks()) if (type.isInstance(pack)) ids.add(pack.id);
        return ids.toString();
    }

    /**
     * A HashMap-backed store; the constructor seeds the "pack" key, the key the test reads back
     * after the sync.
     */
    private static class Memory extends HashMap<String, String> implements IPersistToStorage {
        Memory(String packs) {
            put("pack", packs);
        }

        /**
         * A missing key yields null, as HashMap.get does.
         */
        public String getString(String key) {
            return get(key);
        }

        public void storeString(String key, String text) {
            put(key, text);
        }
    }
}
