/*
 * Tests the pack details screen both through the real activity under Robolectric and through
 * PackDetailsPresenter wired to proxy fakes. The activity tests cover an owned pack downloading
 * its terms from the server named by the system property terms.api.url and handing its data to
 * GameActivity, a failed download followed by a retry, a pack with no loadable terms, and which
 * buttons unowned and premium packs show. The presenter tests record every call made on the fakes
 * in the shared `calls` list and compare the relevant part of that sequence. The server URL
 * property is saved before each test and restored after it, because serverDown overwrites it.
 */
package com.dalrirel.higherlowergame.module.packDetails;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalrirel.higherlowergame.AppHost;
import com.dalrirel.higherlowergame.IDownloadTerms;
import com.dalrirel.higherlowergame.IGetQuestionPacks;
import com.dalrirel.higherlowergame.OwnedPack;
import com.dalrirel.higherlowergame.PremiumPack;
import com.dalrirel.higherlowergame.QuestionPack;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.Term;
import com.dalrirel.higherlowergame.UnownedPack;
import com.dalrirel.higherlowergame.challenges.IChallengeService;
import com.dalrirel.higherlowergame.module.category.CategoryActivity;
import com.dalrirel.higherlowergame.module.game.GameActivity;
import com.dalrirel.higherlowergame.module.game.GameDriver;
import com.dalrirel.higherlowergame.module.game.GameViewData;
import com.dalrirel.higherlowergame.module.packLibrary.PackLibraryActivity;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.purchasing.IHandleProductPriceFromIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.IPurchaseFromIapProvider;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackDetailsTest {
    /**
     * Stub terms file, resolved against the working directory; it is both the expected server
     * content and the file copied into the terms directory to make a later load find terms.
     */
    private static final Path GENERAL = Paths.get("stubs/terms/general.json");
    private String serverUrl;
    /**
     * Filled by the proxies from fake(), one entry per interface call; presenter() clears it.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        serverUrl = System.getProperty("terms.api.url");
    }

    @After
    public void tearDown() {
        // System.setProperty throws on a null value, so terms.api.url must already be set when the
        // tests run.
        System.setProperty("terms.api.url", serverUrl);
    }

    @Test
    public void ownedPackPlays() throws Exception {
        // The high score is stored under the pack's leaderboard id; it must appear on screen and
        // in the game data as 7.
        AppHost.prefs().edit().putInt("lb_general", 7).apply();
        PackDetailsActivity details = open("general");
        Button play = details.findViewById(R.id.pack_details_play_button);
        // The play button stays disabled until the terms load finishes, so the test idles until it
        // is enabled.
        AppHost.idleUntil(play::isEnabled);
        assertEquals("Play", play.getText().toString());
        // The downloaded file in the app's terms directory must hold the same term titles, in the
        // same order, as the stub.
        assertEquals(keywords(Files.readAllBytes(GENERAL)), keywords(Files.readAllBytes(terms("general").toPath())));
        assertEquals("7", AppHost.text(details, R.id.pack_details_high_score));
        assertEquals("A bit of everything people search for.", AppHost.text(details, R.id.pack_details_description));
        assertNotNull(((ImageView) details.findViewById(R.id.pack_details_background_image)).getDrawable());

        play.performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        GameViewData game = intent.getParcelableExtra("GAME_DATA");
        // The "GAME_DATA" extra carries the pack id, leaderboard id, hashtag and high score from
        // the pack.
        assertEquals(Arrays.asList("general", "lb_general", "#HigherLowerGeneralKnowledge", 7),
                Arrays.asList(game.getPackId(), game.getLeaderBoardId(), game.getSocialHashTag(), game.getHighScore()));
    }

    @Test
    public void serverDown() throws Exception {
        // Port 1 on localhost refuses the connection, so the download fails.
        System.setProperty("terms.api.url", "http://127.0.0.1:1");
        Button play = failedToLoad("general");
        // The server is still unreachable, yet the retry ends in "Play" because this file now
        // exists, matching presenterFailedLoad, where a failed load with the file present leads to
        // handleTermsLoaded.
        Files.copy(GENERAL, terms("general").toPath());
        play.performClick();
        // During the retry the button is disabled and shows the loading text.
        assertFalse(play.isEnabled());
        assertEquals(AndroidApplication.getInstance().getString(R.string.play_game_loading), play.getText().toString());
        AppHost.idleUntil(() -> play.getText().toString().equals("Play"));
        assertTrue(play.isEnabled());
    }

    @Test
    public void unknownPack() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/categories.json")), "UTF-8");
        // Renaming "general" to "trivia" in the stored pack list leaves a listed pack whose terms
        // cannot be loaded.
        new SharedPreferencesStore().storeString("pack", json.replace("\"general\"", "\"trivia\""));
        failedToLoad("trivia");
    }

    @Test
    public void unownedAndPremium() {
        PackLibraryActivity library = AppHost.start(PackLibraryActivity.class);
        PackDetailsActivity animals = GameDriver.openDetails(library, "animals");
        // Order is play, unlock, buy: an unowned pack shows only unlock, and a premium pack shows
        // only buy.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), visibilities(animals));
        animals.onBackPressed();

        // Back closes the details screen, and a new library activity must be started, from which
        // the movies pack is opened.
        PackDetailsActivity movies = GameDriver.openDetails(AppHost.next(animals, PackLibraryActivity.class), "movies");
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), visibilities(movies));
        assertEquals("Buy £0.99", AppHost.text(movies, R.id.pack_details_buy_button));
        movies.findViewById(R.id.pack_details_buy_button).performClick();
        Intent intent = shadowOf(movies).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("movies", intent.getStringExtra("PACK_ID"));
    }

    @Test
    public void presenterSetups() {
        // Only an owned pack starts a terms load (for id "p") before its interface setup; premium
        // packs get "Buy" plus the price, or plain "Buy" when the price is null or getProductPrice
        // throws.
        assertEquals(Arrays.asList("beginLoadTermsForPack p", "setupInterfaceForOwnedPack"), load(new OwnedPack(), null));
        assertEquals(Collections.singletonList("setupInterfaceForUnownedPack"), load(new UnownedPack(), null));
        assertEquals(Collections.singletonList("setupInterfaceForPremiumPack Buy £0.99"), load(new PremiumPack(), "£0.99"));
        assertEquals(Collections.singletonList("setupInterfaceForPremiumPack Buy"), load(new PremiumPack(), null));
        assertEquals(Collections.singletonList("setupInterfaceForPremiumPack Buy"), load(new PremiumPack(), new IllegalStateException()));
    }

    @Test
    public void presenterFailedLoad() throws Exception {
        PackDetailsPresenter presenter = presenter(new OwnedPack(), null);
        // The first failure finds no file and shows the failure message; the second finds the
        // copied file and treats the terms as loaded.
        presenter.termsDidFailToLoadForPack("p");
        Files.copy(GENERAL, terms("p").toPath());
        presenter.termsDidFailToLoadForPack("p");
        assertEquals(Arrays.asList("showTermsLoadFailedMessage", "handleTermsLoaded"), calls);
    }

    /**
     * After a failure the button is enabled again with the failure text, a toast is shown, and no
     * terms file is left behind.
     */
    private Button failedToLoad(String packId) throws Exception {
        Button play = open(packId).findViewById(R.id.pack_details_play_button);
        AppHost.idleUntil(play::isEnabled);
        assertEquals(AndroidApplication.getInstance().getString(R.string.play_game_failed), play.getText().toString());
        assertEquals(AndroidApplication.getInstance().getString(R.string.terms_load_failed_message),
                ShadowToast.getTextOfLatestToast());
        assertFalse(terms(packId).exists());
        return play;
    }

    /**
     * Keeps only load starts and interface setups, so other view calls the presenter makes do not
     * affect the comparison.
     */
    private List<String> load(QuestionPack pack, Object price) {
        presenter(pack, price).loadPackDetails("p");
        return calls.stream().filter(c -> c.startsWith("begin") || c.startsWith("setupInterface"))
                .collect(Collectors.toList());
    }

    /**
     * Clearing first makes each presenter's recorded sequence start empty; the pack gets fixed ids
     * so calls record "p".
     */
    private PackDetailsPresenter presenter(QuestionPack pack, Object price) {
        calls.clear();
        pack.id = "p";
        pack.purchaseId = "sku";
        pack.leaderBoardId = "lb";
        return new PackDetailsPresenter(fake(IDisplayPackDetails.class, null), null,
                fake(IGetQuestionPacks.class, pack), fake(IDownloadTerms.class, null), id -> 3,
                fake(IPurchaseFromIapProvider.class, price), fake(IChallengeService.class, null));
    }

    /** Records each call as its name and first text argument; answers getPackById and getProductPrice. */
    private <T> T fake(Class<T> type, Object answer) {
        // getProductPrice either rethrows an Exception answer or calls the handler in args[1] at
        // once with the answer; because recording happens afterwards, a setup call made inside the
        // handler is recorded before "getProductPrice".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("getProductPrice")) {
                if (answer instanceof Exception) throw (Exception) answer;
                ((IHandleProductPriceFromIapProvider) args[1]).handle((String) answer);
            }
            // For example, beginLoadTermsForPack("p") is recorded as "beginLoadTermsForPack p";
            // calls without a String first argument record only the name.
            calls.add(method.getName() + (args != null && args[0] instanceof String ? " " + args[0] : ""));
            return method.getName().equals("getPackById") ? answer : null;
        }));
    }

    private static List<Integer> visibilities(PackDetailsActivity details) {
        return Stream.of(R.id.pack_details_play_button, R.id.pack_details_unlock_button, R.id.pack_details_buy_button)
                .map(id -> details.findViewById(id).getVisibility()).collect(Collectors.toList());
    }

    private static PackDetailsActivity open(String packId) {
        return GameDriver.openDetails(AppHost.start(PackLibraryActivity.class), packId);
    }

    /**
     * The pack's JSON file in the app's private "terms" directory (mode 0).
     */
    private static File terms(String packId) {
        return new File(AndroidApplication.getInstance().getDir("terms", 0), packId + ".json");
    }

    private static List<String> keywords(byte[] json) {
        // Gson parses the file as a Term array; at least 8 terms are required before the titles
        // are returned for comparison.
        Term[] terms = new Gson().fromJson(new String(json), Term[].class);
        assertTrue(terms.length >= 8);
        return Stream.of(terms).map(t -> t.title).collect(Collectors.toList());
    }
}
