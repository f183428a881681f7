/*
 * Drives the purchase flows through real screens under Robolectric: removing ads from the library,
 * feeding purchase results straight into onActivityResult, the in-game ad-free offer, and buying a
 * single pack or a bundle from the category screen reached through a pack's details. Most tests
 * click once with nothing owned, to see a cancel or error dialog, then mark the item owned with
 * AppHost.own or AppHost.ownOnFire and click again to see the success path. Ownership is read back
 * through a new QuestionPackRepository over SharedPreferencesStore, and the ad-free state through
 * AppHost.adFree.
 */
package com.dalrirel.higherlowergame.module.category;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.higherlowergame.AppHost;
import com.dalrirel.higherlowergame.OwnedPack;
import com.dalrirel.higherlowergame.PremiumPack;
import com.dalrirel.higherlowergame.QuestionPackRepository;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.module.game.GameActivity;
import com.dalrirel.higherlowergame.module.game.GameDriver;
import com.dalrirel.higherlowergame.module.gameOver.GameOverActivity;
import com.dalrirel.higherlowergame.module.packDetails.PackDetailsActivity;
import com.dalrirel.higherlowergame.module.packLibrary.PackLibraryActivity;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyingTest {
    /**
     * The Robolectric application; it is used only to resolve expected string resources.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void removeAds() {
        PackLibraryActivity library = AppHost.start(PackLibraryActivity.class);
        View button = library.findViewById(R.id.remove_ads);
        button.performClick();
        // Runs the queued work so the dialog is up before dialog() looks for it.
        AppHost.idle();
        assertEquals(app.getString(R.string.iap_cancelled_message), dialog());
        assertFalse(AppHost.adFree());
        assertEquals(View.VISIBLE, button.getVisibility());

        AppHost.own("adfree");
        button.performClick();
        // Advances the clock by 300 ms rather than only idling, so work posted with a delay has
        // also run before the toast, flag and button are checked.
        AppHost.idleFor(300);
        assertEquals(app.getString(R.string.item_owned_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.adFree());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void purchaseResults() {
        PackLibraryActivity library = AppHost.start(PackLibraryActivity.class);
        ShadowActivity shadow = shadowOf(library);
        shadow.callOnActivityResult(1002, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.iap_cancelled_message), dialog());
        // The payload stops after its first key, so it cannot parse as JSON.
        shadow.callOnActivityResult(1002, Activity.RESULT_OK, purchase("{productId"));
        assertEquals(app.getString(R.string.general_iap_error), dialog());
        assertFalse(AppHost.adFree());

        shadow.callOnActivityResult(1002, Activity.RESULT_OK,
                purchase("{\"productId\":\"adfree\",\"developerPayload\":\"p\"}"));
        AppHost.idleFor(300);
        assertTrue(AppHost.adFree());
        assertEquals(View.GONE, library.findViewById(R.id.remove_ads).getVisibility());
    }

    @Test
    public void inGameOfferOnFire() throws Exception {
        fire();
        new SharedPreferencesStore().storeString("AD_DIALOG_COUNT_KEY", "1");
        GameActivity game = GameDriver.play("general");
        AppHost.ownOnFire("adfree");
        GameDriver.answer(game, true);
        GameDriver.answer(game, true);
        GameDriver.answer(game, false);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(app.getString(R.string.item_owned_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.adFree());
        assertNotNull(AppHost.next(game, GameOverActivity.class));
    }

    @Test
    public void packScreen() {
        CategoryActivity screen = buyScreen("movies");
        assertEquals("Movies", AppHost.text(screen, R.id.categoryNameLabel));
        assertEquals("Films and the stars in them.", AppHost.text(screen, R.id.categoryDescriptionLabel));
        assertNotNull(((ImageView) screen.findViewById(R.id.category_background)).getDrawable());
        assertEquals("Buy £0.99", AppHost.text(screen, R.id.categoryPriceButton));
        assertEquals("Buy £1.49", AppHost.text(screen, R.id.bundlePriceButton));
        shadowOf(screen).callOnActivityResult(1002, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.iap_cancelled_message), dialog());

        screen.findViewById(R.id.bundlePriceButton).performClick();
        assertEquals(app.getString(R.string.general_iap_error), dialog());
        assertTrue(packs().getPackById("movies") instanceof PremiumPack);
        assertFalse(screen.isFinishing());

        AppHost.own("pack_bundle_entertainment");
        screen.findViewById(R.id.bundlePriceButton).performClick();
        assertTrue(packs().getPackById("movies") instanceof OwnedPack);
        assertTrue(packs().getPackById("music") instanceof OwnedPack);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void packScreenOnFire() {
        fire();
        CategoryActivity screen = buyScreen("music");
        assertEquals("Buy £0.99", AppHost.text(screen, R.id.categoryPriceButton));
        assertEquals("Buy £1.49", AppHost.text(screen, R.id.bundlePriceButton));
        screen.findViewById(R.id.categoryPriceButton).performClick();
        AppHost.idle();
        assertEquals(app.getString(R.string.general_iap_error), dialog());
        assertTrue(packs().getPackById("music") instanceof PremiumPack);

        AppHost.ownOnFire("pack_music");
        screen.findViewById(R.id.categoryPriceButton).performClick();
        AppHost.idle();
        assertEquals(app.getString(R.string.item_owned_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(packs().getPackById("music") instanceof OwnedPack);
        assertTrue(packs().getPackById("movies") instanceof PremiumPack);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noPrice() throws Exception {
        // The path is relative, so the test must run with the module directory as its working
        // directory.
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/categories.json")), "UTF-8");
        // Rewrites every "pack_" in the bundled pack data to "gone_" and stores the result under
        // "pack", so no pack keeps a purchase id with that prefix. Both price buttons then fall
        // back to plain "Buy" with no amount.
        new SharedPreferencesStore().storeString("pack", json.replace("pack_", "gone_"));
        CategoryActivity screen = buyScreen("movies");
        assertEquals("Buy", AppHost.text(screen, R.id.categoryPriceButton));
        assertEquals("Buy", AppHost.text(screen, R.id.bundlePriceButton));
    }

    /**
     * Goes from the library to the pack's details and asserts that the buy button is visible there
     * before clicking it. It then returns the CategoryActivity that the click started.
     */
    private static CategoryActivity buyScreen(String packId) {
        PackLibraryActivity library = AppHost.start(PackLibraryActivity.class);
        PackDetailsActivity details = GameDriver.openDetails(library, packId);
        View buy = details.findViewById(R.id.pack_details_buy_button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        return AppHost.next(details, CategoryActivity.class);
    }

    /**
     * Sets the manufacturer that Robolectric reports through Build, so app code that branches on
     * it takes that branch. The ...OnFire tests pair this with AppHost.ownOnFire.
     */
    private static void fire() {
        ShadowBuild.setManufacturer("Amazon");
    }

    /**
     * Puts the given string, unparsed, into the INAPP_PURCHASE_DATA extra of a result Intent, so a
     * test can pass malformed JSON as easily as valid JSON.
     */
    private static Intent purchase(String data) {
        return new Intent().putExtra("INAPP_PURCHASE_DATA", data);
    }

    /**
     * Returns the message text of the most recent dialog and fails if that dialog is not showing.
     * A null latest dialog or one that is not an AlertDialog throws instead of returning.
     */
    private static String dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static QuestionPackRepository packs() {
        return new QuestionPackRepository(new SharedPreferencesStore());
    }
}
