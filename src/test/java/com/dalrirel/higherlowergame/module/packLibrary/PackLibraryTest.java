/*
 * Tests the pack library screen under Robolectric, plus its presenter and the challenge group with
 * proxy fakes. The activity tests read the three grids through LibraryGrids and check the section
 * titles, the highlighted current challenge, the welcome popup, item clicks, the bug-report mail
 * and the social links. The presenter tests record what PackLibraryPresenter hands its view as
 * strings in a list. The field `library` holds the activity most recently started by start(), and
 * the view helpers read from it, so start must run before them.
 */
package com.dalrirel.higherlowergame.module.packLibrary;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrirel.higherlowergame.AppHost;
import com.dalrirel.higherlowergame.IGetQuestionPacks;
import com.dalrirel.higherlowergame.OwnedPack;
import com.dalrirel.higherlowergame.PremiumPack;
import com.dalrirel.higherlowergame.QuestionPack;
import com.dalrirel.higherlowergame.QuestionPackRepository;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.UnownedPack;
import com.dalrirel.higherlowergame.challenges.Challenge;
import com.dalrirel.higherlowergame.challenges.ChallengeGroup;
import com.dalrirel.higherlowergame.challenges.IChallengeRepository;
import com.dalrirel.higherlowergame.challenges.IChallengeService;
import com.dalrirel.higherlowergame.module.packDetails.PackDetailsActivity;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackLibraryTest {
    private PackLibraryActivity library;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }


    @Test
    public void showsStoredPacksAndChallenge() {
        start();
        // With the default stored packs, only "general" is owned, and a teaser card follows it in
        // the owned grid.
        assertEquals(Arrays.asList("general", "teaser"), cards(R.id.owned_packs));
        assertEquals(Arrays.asList("movies", "music"), cards(R.id.premium_packs));
        assertEquals(Arrays.asList("animals", "food", "sport"), cards(R.id.unowned_packs));
        assertEquals("Premium packs", text(R.id.pack_library_premium_packs_title).toString());
        assertEquals("Packs to unlock", text(R.id.pack_library_unowned_packs_title).toString());
        Spanned challenge = (Spanned) text(R.id.current_challenge_text);
        assertEquals("Score 5 in a row in any pack", challenge.toString());
        // The highlight runs from index 6 to 7: the single character "5" after the six characters
        // of "Score ".
        assertHighlight(challenge, 6, 7);

        QuestionPackRepository packs = new QuestionPackRepository(new SharedPreferencesStore());
        // Once the other five packs are stored as owned, they join the owned grid in this order,
        // the teaser disappears, and both section titles switch to their all-owned strings.
        for (String id : new String[]{"animals", "food", "sport", "movies", "music"}) packs.storePackOwned(id);
        start();
        assertEquals(Arrays.asList("general", "animals", "food", "sport", "movies", "music"), cards(R.id.owned_packs));
        assertEquals(library.getString(R.string.all_cats_purchased_heading), text(R.id.pack_library_premium_packs_title).toString());
        assertEquals(library.getString(R.string.unowned_packs_title_empty), text(R.id.pack_library_unowned_packs_title).toString());
    }

    @Test
    public void welcomePopupUntilClosed() {
        start();
        // The popup is not shown at once; it appears within 200 ms and stays until closed, even 2
        // s later.
        assertNull(popup());
        AppHost.idleFor(200);
        assertTrue(popup().isShowing());
        AppHost.idleFor(2000);
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.welcome_close_button).performClick();
        assertFalse(popup().isShowing());

        PopupWindow closed = popup();
        // Starting the library again creates no new popup: the latest popup is still the closed
        // one.
        start();
        AppHost.idleFor(1000);
        assertSame(closed, popup());
        assertFalse(closed.isShowing());
    }

    @Test
    public void tapPackOpensDetails() {
        start();
        GridView owned = library.findViewById(R.id.owned_packs);
        // Index 1 of the owned grid is the teaser card, so clicking it starts nothing; index 1 of
        // the premium grid is "music".
        owned.performItemClick(owned.getAdapter().getView(1, null, owned), 1, 0);
        assertNull(shadowOf(library).getNextStartedActivity());
        GridView premium = library.findViewById(R.id.premium_packs);
        premium.performItemClick(premium.getAdapter().getView(1, null, premium), 1, 0);
        Intent details = shadowOf(library).getNextStartedActivity();
        assertEquals(PackDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("music", details.getStringExtra("PACK_ID"));
    }

    @Test
    public void reportBug() {
        start();
        library.findViewById(R.id.report_bug_button).performClick();
        Intent mail = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The subject is URL-encoded in the mailto data, and the body includes the device model.
        assertTrue(mail.getData().toString().endsWith("?subject=Report%20a%20bug"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device model: " + Build.MODEL));

        // With activity checking on, the mail intent finds no handler, and the screen shows a
        // dialog titled "No app found" instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        library.findViewById(R.id.report_bug_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No app found", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // With this build manufacturer, the bug-report button is hidden.
        ShadowBuild.setManufacturer("Amazon");
        start();
        assertEquals(View.GONE, library.findViewById(R.id.report_bug_button).getVisibility());
    }

    @Test
    public void socialLinks() {
        start();
        // Each link text is highlighted from the given index to its end, and clicking it opens the
        // expected page with ACTION_VIEW.
        assertLink(R.id.facebook_bio, 8, "http://www.facebook.com/ExampleGamePage");
        assertLink(R.id.twitter_bio, 19, "http://www.twitter.com/ExampleGamePage");
    }

    @Test
    public void presenterSortsCardsByType() {
        List<String> shown = new ArrayList<>();
        // Packs get ids "0" to "3" by position; with premium and unowned packs left, the teaser is
        // shown, and a null challenge adds no challenge entry.
        present(shown, packs(new OwnedPack(), new PremiumPack(), new UnownedPack(), new UnownedPack()), null);
        assertEquals("[owned [0] teaser true, premium [1], unowned [2, 3]]", shown.toString());

        shown.clear();
        Challenge challenge = new Challenge("Score *5*", 5);
        // When every pack is owned, there is no teaser, the empty premium and unowned lists are
        // followed by their text updates, and the challenge description is passed on raw,
        // asterisks included.
        present(shown, packs(new OwnedPack(), new OwnedPack()), challenge);
        assertEquals("[owned [0, 1] teaser false, premium [], premium text, unowned [], unowned text, challenge Score *5*]", shown.toString());
    }

    @Test
    public void currentChallengeIsLowestUncompleted() {
        // Of the uncompleted challenges, "a" at 15 and "c" at 10, "c" has the lowest number; "b"
        // at 5 is skipped as completed.
        List<Challenge> challenges = Arrays.asList(new Challenge("a", 15), new Challenge("b", 5, true), new Challenge("c", 10));
        assertEquals("c", group(challenges).currentChallenge().description);
        for (Challenge challenge : challenges) challenge.completed = true;
        // With every challenge completed there is no current challenge.
        assertNull(group(challenges).currentChallenge());
    }

    private void start() {
        library = AppHost.start(PackLibraryActivity.class);
    }

    private void assertLink(int id, int start, String url) {
        TextView view = library.findViewById(id);
        Spanned text = (Spanned) view.getText();
        assertHighlight(text, start, text.length());
        view.performClick();
        Intent page = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(url, page.getDataString());
    }

    private List<String> cards(int grid) {
        return LibraryGrids.cards((GridView) library.findViewById(grid));
    }

    private CharSequence text(int id) {
        return ((TextView) library.findViewById(id)).getText();
    }

    private void assertHighlight(Spanned text, int start, int end) {
        // There must be exactly one foreground span, covering start to end, in the accent colour.
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(end, text.getSpanEnd(spans[0]));
        assertEquals(ContextCompat.getColor(library, R.color.accent_primary), spans[0].getForegroundColor());
    }

    private static PopupWindow popup() {
        // The latest popup window shown anywhere in the application, or null if none has been
        // shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static List<QuestionPack> packs(QuestionPack... packs) {
        // Overwrites the ids of the given packs with their index, so the expected lists name packs
        // by position.
        for (int i = 0; i < packs.length; i++) packs[i].id = String.valueOf(i);
        return Arrays.asList(packs);
    }

    private static ChallengeGroup group(List<Challenge> challenges) {
        return new ChallengeGroup(fake(IChallengeRepository.class, challenges));
    }

    private static void present(List<String> shown, List<QuestionPack> packs, Challenge challenge) {
        // Each view method records its call as a short string, so one list captures the order in
        // which the presenter fills the screen.
        IDisplayPacks view = new IDisplayPacks() {
            public void displayOwnedPacks(List<PackCard> cards, Boolean teaser) {
                shown.add("owned " + ids(cards) + " teaser " + teaser);
            }
            public void displayUnownedPacks(List<PackCard> cards) {
                shown.add("unowned " + ids(cards));
            }
            public void displayPremiumPacks(List<PackCard> cards) {
                shown.add("premium " + ids(cards));
            }
            public void displayCurrentChallenge(String description) {
                shown.add("challenge " + description);
            }
            public void updateUnownedPacksText() {
                shown.add("unowned text");
            }
            public void updatePremiumPacksText() {
                shown.add("premium text");
            }
        };
        // Constructing the presenter is enough; the recorded calls show it fills the view from its
        // constructor.
        new PackLibraryPresenter(view, fake(IGetQuestionPacks.class, packs), fake(IChallengeService.class, challenge));
    }

    /** A fake whose every method answers the given value. */
    private static <T> T fake(Class<T> type, Object answer) {
        // The same answer is returned from every method regardless of arguments, so the challenge
        // repository fake returns the list for any query.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> answer));
    }

    private static List<String> ids(List<PackCard> cards) {
        List<String> ids = new ArrayList<>();
        for (PackCard card : cards) ids.add(card.packId);
        return ids;
    }
}
