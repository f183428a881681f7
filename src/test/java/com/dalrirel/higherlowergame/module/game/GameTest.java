/*
 * Covers the game screen end to end and its rules in isolation. The screen tests play through
 * GameDriver to check card text, scoring, the game-over and challenge screens, high scores and
 * achievements, and the ad timer and ad-free offer across many game overs. They also cover
 * navigation, rotation with a used second chance, ties, a missing terms file and the wiki popup.
 * The rule tests drive GamePresenter through one logging Fake, AdDialogOptionHandler over a map,
 * and AdFrequencyTimer against the advanced clock. The helpers chain game overs: wrongAt scores
 * and then loses, and again returns from game over by passing its result to the game.
 */
package com.dalrirel.higherlowergame.module.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrirel.higherlowergame.AppHost;
import com.dalrirel.higherlowergame.IGetHighScores;
import com.dalrirel.higherlowergame.IGetTermsFromCache;
import com.dalrirel.higherlowergame.IPersistHighScores;
import com.dalrirel.higherlowergame.IPersistToStorage;
import com.dalrirel.higherlowergame.OwnedPack;
import com.dalrirel.higherlowergame.QuestionPack;
import com.dalrirel.higherlowergame.QuestionPackRepository;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.challenges.Challenge;
import com.dalrirel.higherlowergame.challenges.ChallengeGroup;
import com.dalrirel.higherlowergame.challenges.ChallengeRepository;
import com.dalrirel.higherlowergame.challenges.IChallengeService;
import com.dalrirel.higherlowergame.challenges.IUnlockPacks;
import com.dalrirel.higherlowergame.module.challengeGameOver.ChallengeGameOverActivity;
import com.dalrirel.higherlowergame.module.gameOver.GameOverActivity;
import com.dalrirel.higherlowergame.module.packDetails.PackDetailsActivity;
import com.dalrirel.higherlowergame.module.packDetails.TermViewModel;
import com.dalrirel.higherlowergame.module.packLibrary.PackLibraryActivity;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.advertising.AdFrequencyTimer;
import com.dalrirel.higherlowergame.shared.storage.PackageStore;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // Reset before each test, since highScoreAndChallenge asserts on exactly the scores and
        // achievements recorded.
        Games.reset();
    }

    @Test
    public void rightThenWrong() throws Exception {
        GameActivity game = GameDriver.play("general");
        List<TermViewModel> terms = GameDriver.terms(game);
        View first = item(game, 0), second = item(game, 1);
        assertEquals("\"" + terms.get(0).title + "\"", text(first, R.id.keyword));
        // NumberFormat.getInstance uses the default locale. For example, 1234567 becomes 1,234,567
        // under an English locale.
        assertEquals(NumberFormat.getInstance().format(terms.get(0).searchVolume), text(first, R.id.volume));
        assertEquals(View.VISIBLE, first.findViewById(R.id.searches_view).getVisibility());
        assertEquals("searches than " + terms.get(0).title, text(second, R.id.searches_than));
        assertEquals(View.VISIBLE, second.findViewById(R.id.button_view).getVisibility());

        GameDriver.answer(game, true);
        assertEquals("Score: 1", score(game));
        assertEquals(1, firstVisible(game));
        assertEquals(2, GameDriver.position(game));

        GameDriver.answer(game, false);
        assertTrue(timerDue());
        GameOverActivity over = AppHost.next(game, GameOverActivity.class);
        assertEquals("1", text(over.getWindow().getDecorView(), R.id.score));
    }

    @Test
    public void highScoreAndChallenge() throws Exception {
        GameActivity game = GameDriver.play("general");
        wrongAt(game, 5);
        assertEquals(5, AppHost.prefs().getInt("lb_general", 0));
        assertEquals(Collections.singletonList(5L), Games.Leaderboards.submittedScores("lb_general"));
        assertEquals(Collections.singleton("achievement_score_5"), Games.Achievements.unlocked());

        ChallengeGameOverActivity done = AppHost.next(game, ChallengeGameOverActivity.class);
        String unlocked = done.getIntent().getStringExtra("UNLOCKED_PACK_ID");
        SharedPreferencesStore store = new SharedPreferencesStore();
        assertEquals(10, new ChallengeGroup(new ChallengeRepository(store, new PackageStore())).currentChallenge().challengeScore);
        List<String> owned = new ArrayList<>();
        for (QuestionPack pack : new QuestionPackRepository(store).getAllPacks()) {
            if (pack instanceof OwnedPack) owned.add(pack.id);
        }
        assertEquals(Arrays.asList("general", unlocked), owned);
    }

    @Test
    public void adsAndOfferMaybeLaterThenYes() throws Exception {
        GameActivity game = GameDriver.play("general");
        wrongAt(game, 2);
        assertFalse(timerDue());
        assertNull(offer());
        again(game);
        wrongAt(game, 2);
        assertNull(offer());
        again(game);
        // 61_000 ms is just past the 60 s that frequencyTimer shows the timer waits after an ad.
        AppHost.idleFor(61_000);
        wrongAt(game, 2);
        choose(AlertDialog.BUTTON_NEUTRAL);
        for (int ad = 1; ad < 20; ad++) {
            again(game);
            AppHost.idleFor(61_000);
            wrongAt(game, 2);
            assertFalse(timerDue());
            assertNull(offer());
        }
        again(game);
        AppHost.idleFor(61_000);
        wrongAt(game, 2);
        AppHost.own("adfree");
        choose(AlertDialog.BUTTON_POSITIVE);
        assertEquals("You already own this item", ShadowToast.getTextOfLatestToast());
        again(game);
        AppHost.idleFor(61_000);
        wrongAt(game, 2);
        assertTrue(timerDue());
        AppHost.next(game, GameOverActivity.class);
    }

    @Test
    public void dontAskAgain() throws Exception {
        GameActivity game = GameDriver.play("general");
        wrongAt(game, 2);
        again(game);
        AppHost.idleFor(61_000);
        wrongAt(game, 2);
        choose(AlertDialog.BUTTON_NEGATIVE);
        again(game);
        AppHost.idleFor(61_000);
        wrongAt(game, 2);
        assertFalse(timerDue());
        assertNull(offer());
        AppHost.next(game, GameOverActivity.class);
    }

    @Test
    public void menuButtonOpensLibrary() throws Exception {
        GameActivity game = GameDriver.play("general");
        game.findViewById(R.id.main_menu_button).performClick();
        // The library is started with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(game).peekNextStartedActivity().getFlags());
        AppHost.next(game, PackLibraryActivity.class);
    }

    @Test
    public void rotationKeepsGame() throws Exception {
        ActivityController<GameActivity> controller = tapPlay(ready());
        wrongAt(controller.get(), 1);
        GameOverActivity over = AppHost.next(controller.get(), GameOverActivity.class);
        over.findViewById(R.id.keep_going).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // receiveResult delivers the game over's result intent to the game's onActivityResult,
        // because Robolectric does not pass results between activities on its own.
        shadowOf(controller.get()).receiveResult(over.getIntent(), Activity.RESULT_OK, shadowOf(over).getResultIntent());
        AppHost.idleFor(3000);
        List<String> order = titles(controller.get());
        // +land adds the landscape qualifier, so recreate() rebuilds the activity under the new
        // configuration as a rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        GameActivity game = controller.recreate().get();
        AppHost.idle();
        assertEquals(order, titles(game));
        assertEquals("Score: 1", score(game));
        assertEquals(3, GameDriver.position(game));
        assertEquals(2, firstVisible(game));
        wrongAt(game, 1);
        over = AppHost.next(game, GameOverActivity.class);
        assertTrue(over.getIntent().getBooleanExtra("CHANCE_USED", false));
        AppHost.idleFor(3000);
        assertFalse(AppHost.shown(over, R.id.keep_going));
    }

    @Test
    public void tiesCountForBoth() throws Exception {
        PackDetailsActivity details = ready();
        String term = "{\"keyword\": \"T\", \"image\": \"t.jpg\", \"searchVolume\": 500}";
        // The file is written after Play is enabled but before it is clicked, and the game then
        // plays these terms.
        try (FileWriter out = new FileWriter(termsFile(details))) {
            out.write("[" + term + "," + term + "," + term + "]");
        }
        GameActivity game = tapPlay(details).get();
        tap(game, R.id.lower_button);
        assertEquals("Score: 1", score(game));
        tap(game, R.id.higher_button);
        assertEquals("Score: 2", score(game));
    }

    @Test
    public void noTermsFile() throws Exception {
        PackDetailsActivity details = ready();
        assertTrue(termsFile(details).delete());
        GameActivity game = tapPlay(details).get();
        assertEquals(game.getString(R.string.terms_load_failed_message), ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());
    }

    @Test
    public void wikiClue() throws Exception {
        AppHost.start(PackLibraryActivity.class);
        new QuestionPackRepository(new SharedPreferencesStore()).storePackOwned("movies");
        GameActivity game = GameDriver.play("movies");
        int position = titles(game).indexOf("Toy Story");
        ((RecyclerView) game.findViewById(R.id.game_recycler_view)).scrollToPosition(position);
        // Lets the RecyclerView lay out after the scroll; until then there may be no holder for
        // that position.
        AppHost.idle();
        item(game, position).findViewById(R.id.higher_wiki).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView web = popup.getContentView().findViewById(R.id.wiki_web_view);
        assertEquals("https://en.m.wikipedia.org/wiki/Toy_Story", shadowOf(web).getLastLoadedUrl());
        popup.getContentView().findViewById(R.id.wiki_popup_close).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void presenterRules() {
        Fake fake = new Fake();
        // The same Fake fills all seven collaborator slots, so every call lands in one ordered
        // events list.
        GamePresenter presenter = new GamePresenter(fake, fake, fake, fake, fake, fake, fake);
        presenter.checkChallengeAndUpdateHighScore("lb", 3);
        presenter.checkChallengeAndUpdateHighScore("lb", 4);
        presenter.checkChallengeAndUpdateHighScore("lb", 5);
        assertEquals(Arrays.asList("over", "save lb 4", "new 4", "over", "save lb 5", "new 5",
                "unlock", "passed 5 animals", "challenge Score *5* animals"), fake.events);
    }

    @Test
    public void adDialogCounting() {
        Map<String, String> map = new HashMap<>();
        AdDialogOptions options = new AdDialogOptionHandler(new IPersistToStorage() {
            public String getString(String key) { return map.get(key); }
            public void storeString(String key, String text) { map.put(key, text); }
        });
        assertFalse(options.shouldShow());
        options.dialogNotShown();
        assertTrue(options.shouldShow());
        options.maybeSelected();
        for (int ad = 1; ad < 20; ad++) {
            assertFalse(options.shouldShow());
            options.dialogNotShown();
        }
        assertTrue(options.shouldShow());
        options.noSelected();
        options.dialogNotShown();
        assertFalse(options.shouldShow());
        map.clear();
        options.dialogNotShown();
        options.purchaseSelected();
        options.dialogNotShown();
        assertFalse(options.shouldShow());
    }

    @Test
    public void frequencyTimer() {
        AdFrequencyTimer timer = new AdFrequencyTimer();
        assertTrue(timer.isAdDue());
        timer.adShown();
        AppHost.idleFor(59_000);
        assertFalse(timer.isAdDue());
        AppHost.idleFor(1_000);
        assertTrue(timer.isAdDue());
        timer.adShown();
        timer.clear();
        assertTrue(timer.isAdDue());
    }

    /**
     * One stub for every interface GamePresenter takes. It logs the calls whose order matters.
     * highScore starts at 3 and follows saveHighScore, so each later check compares against the
     * latest save.
     */
    private static class Fake implements IStartGame, IGetTermsFromCache, IHandleGameOver, IChallengeService,
            IGetHighScores, IPersistHighScores, IUnlockPacks {
        final List<String> events = new ArrayList<>();
        int highScore = 3;

        public void startGame(List<TermViewModel> terms) { }
        public void exitGame() { }
        public String getSerializedTermsForPack(String packId) { return null; }
        public void setNewHighScore(int score) { events.add("new " + score); }
        public int getHighScore(String packId) { return highScore; }
        public void saveHighScore(String packId, int score) { highScore = score; events.add("save " + packId + " " + score); }
        public Challenge currentChallenge() { return new Challenge("Score *5*", 5); }
        public boolean checkCurrentChallenge(int score) { return score >= 5; }
        public void challengePassed(int score, String pack) { events.add("passed " + score + " " + pack); }
        public String unlockPack() { events.add("unlock"); return "animals"; }
        public void showGameOver() { events.add("over"); }
        public void showChallengeCompleted(String description, String pack) { events.add("challenge " + description + " " + pack); }
    }

    /**
     * Opens general's details and waits until Play is enabled without clicking it, so a test can
     * change the terms file first.
     */
    private static PackDetailsActivity ready() throws Exception {
        PackDetailsActivity details = GameDriver.openDetails(AppHost.start(PackLibraryActivity.class), "general");
        Button play = details.findViewById(R.id.pack_details_play_button);
        AppHost.idleUntil(play::isEnabled);
        return details;
    }

    /**
     * Returns the controller rather than the activity, so the caller can recreate it.
     */
    private static ActivityController<GameActivity> tapPlay(PackDetailsActivity details) {
        details.findViewById(R.id.pack_details_play_button).performClick();
        return AppHost.follow(details, GameActivity.class);
    }

    /**
     * getDir creates the terms directory if it is absent. The file name matches the "general" pack
     * that ready() opens.
     */
    private static File termsFile(Context context) {
        return new File(context.getDir("terms", Context.MODE_PRIVATE), "general.json");
    }

    private static void tap(GameActivity game, int button) {
        item(game, GameDriver.position(game)).findViewById(button).performClick();
        AppHost.idleFor(3000);
    }

    private static List<String> titles(GameActivity game) {
        return GameDriver.terms(game).stream().map(t -> t.title).collect(Collectors.toList());
    }

    /**
     * Returns null when no dialog exists or the latest one is dismissed, so assertNull(offer())
     * also passes after an earlier offer was closed.
     */
    private static AlertDialog offer() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void choose(int button) {
        offer().getButton(button).performClick();
        AppHost.idle();
    }

    /**
     * Leaves game over with play again and hands its result to the game, as returning from it
     * would. The idle lets the game restart.
     */
    private static void again(GameActivity game) {
        GameOverActivity over = AppHost.next(game, GameOverActivity.class);
        over.findViewById(R.id.play_again).performClick();
        shadowOf(game).receiveResult(over.getIntent(), Activity.RESULT_OK, shadowOf(over).getResultIntent());
        AppHost.idle();
    }

    /**
     * Gives score right answers and then one wrong one, so wrongAt(game, 2) ends a game on 2.
     */
    private static void wrongAt(GameActivity game, int score) {
        for (int i = 0; i < score; i++) GameDriver.answer(game, true);
        GameDriver.answer(game, false);
    }

    private static View item(GameActivity game, int position) {
        RecyclerView list = game.findViewById(R.id.game_recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int firstVisible(GameActivity game) {
        RecyclerView list = game.findViewById(R.id.game_recycler_view);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    private static String score(GameActivity game) {
        return text(game.getWindow().getDecorView(), R.id.current_score);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the application-wide timer, which every game in the same test shares.
     */
    private static boolean timerDue() {
        return AndroidApplication.getInstance().adFrequencyTimer.isAdDue();
    }
}
