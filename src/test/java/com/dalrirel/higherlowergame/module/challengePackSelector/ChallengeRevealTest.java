/*
 * Plays through the first challenge to reach the challenge game-over screen, then opens the pack
 * selector and checks its card reveal. Nine taps raise the highlight's alpha and show the call to
 * action, and the tenth shows the headline and buttons and flips the card to the newly unlocked
 * pack's art. The helpers chain together: completeChallenge feeds openPack, and tap and
 * assertRevealed then act on the resulting selector. One test swaps in a Resources shadow so the
 * device starts outside touch mode, where the reveal comes without taps. Other tests cover the
 * view-pack and play-again buttons, a recreated selector, and back navigation.
 */
package com.dalrirel.higherlowergame.module.challengePackSelector;

import android.app.Activity;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dalrirel.higherlowergame.AppHost;
import com.dalrirel.higherlowergame.OwnedPack;
import com.dalrirel.higherlowergame.QuestionPack;
import com.dalrirel.higherlowergame.QuestionPackRepository;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.module.challengeGameOver.ChallengeGameOverActivity;
import com.dalrirel.higherlowergame.module.game.GameActivity;
import com.dalrirel.higherlowergame.module.game.GameDriver;
import com.dalrirel.higherlowergame.module.packDetails.PackDetailsActivity;
import com.dalrirel.higherlowergame.module.packLibrary.PackLibraryActivity;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
public class ChallengeRevealTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    /** Scores 5, the first challenge, and loses. */
    private ChallengeGameOverActivity completeChallenge() throws Exception {
        GameActivity game = GameDriver.play("general");
        for (int i = 0; i < 5; i++) {
            GameDriver.answer(game, true);
        }
        // The wrong sixth answer ends the game, and because 5 was reached the next screen is the
        // challenge game over rather than the plain one.
        GameDriver.answer(game, false);
        return AppHost.next(game, ChallengeGameOverActivity.class);
    }

    /**
     * Clicks open pack on the challenge screen and returns the selector activity that the click
     * started.
     */
    private static ChallengePackSelectorActivity openPack(ChallengeGameOverActivity challenge) {
        challenge.findViewById(R.id.open_pack_button).performClick();
        return AppHost.next(challenge, ChallengePackSelectorActivity.class);
    }

    /** The pack besides "general" that is owned now. */
    private static QuestionPack unlockedPack() {
        for (QuestionPack pack : new QuestionPackRepository(new SharedPreferencesStore()).getAllPacks()) {
            // "general" is skipped because it is already owned in these runs, so the first other
            // owned pack is the one the challenge unlocked. If there is none, the method throws.
            if (pack instanceof OwnedPack && !pack.id.equals("general")) {
                return pack;
            }
        }
        throw new AssertionError("no pack unlocked");
    }

    /**
     * Idles one second of clock time, then checks the headline and the buttons. It also checks
     * that the card's drawable was created from the resource named by the unlocked pack's
     * cardImageName, comparing resource ids.
     */
    private static void assertRevealed(ChallengePackSelectorActivity selector) {
        AppHost.idleFor(1000);
        assertEquals("BOOM! PACK UNLOCKED", AppHost.text(selector, R.id.pack_selector_headline));
        assertTrue(shown(selector, R.id.pack_selector_buttons));
        ImageView card = selector.findViewById(R.id.pack_back_image);
        int art = selector.getResources().getIdentifier(unlockedPack().cardImageName, "drawable", selector.getPackageName());
        assertEquals(art, shadowOf(card.getDrawable()).getCreatedFromResId());
    }

    /**
     * Each call clicks the highlight view once, so tap(selector, 10) is a full reveal.
     */
    private static void tap(ChallengePackSelectorActivity selector, int times) {
        for (int i = 0; i < times; i++) {
            selector.findViewById(R.id.pack_back_highlight).performClick();
        }
    }

    /**
     * Sends only a key-down BACK event and then requires the next started activity to be the
     * library.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.next(activity, PackLibraryActivity.class);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void challengeScreen() throws Exception {
        ChallengeGameOverActivity challenge = completeChallenge();
        assertEquals("5", AppHost.text(challenge, R.id.challenge_game_over_high_score));
        assertEquals("5", AppHost.text(challenge, R.id.challenge_game_over_current_score));
        assertEquals("Score 5 in a row in any pack", AppHost.text(challenge, R.id.challenge_game_over_description));
        openPack(challenge);
    }

    @Test
    public void tenTapsReveal() throws Exception {
        ChallengePackSelectorActivity selector = openPack(completeChallenge());
        View highlight = selector.findViewById(R.id.pack_back_highlight);
        assertFalse(shown(selector, R.id.pack_selector_cta));
        for (int taps = 1; taps < 10; taps++) {
            tap(selector, 1);
            assertTrue(shown(selector, R.id.pack_selector_cta));
            // The expected alpha is taps × 25.5, which is 10% of 255 per tap, matching the
            // presenter's 10-per-tap percentage. For example, tap 4 expects 102. The 1.5 tolerance
            // absorbs rounding to an int, since tap 1 gives 25.5.
            assertEquals(taps * 25.5, highlight.getBackground().getAlpha(), 1.5);
        }
        assertFalse(shown(selector, R.id.pack_selector_buttons));
        tap(selector, 1);
        assertRevealed(selector);
    }

    /**
     * A device that starts outside touch mode, such as a TV. On SDK 35 a view not yet in a window
     * takes its touch mode from config_defaultInTouchMode, which Instrumentation.setInTouchMode
     * does not reach.
     */
    @Implements(Resources.class)
    public static class TouchlessDevice extends ShadowResources {
        /**
         * This is the real Resources being shadowed, which the reflector needs in order to call
         * its real method.
         */
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // Returns false for config_defaultInTouchMode and hands every other id to the real
            // getBoolean. Because && short-circuits, the real lookup is skipped for that one id.
            return id != Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")
                    && reflector(Booleans.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Booleans {
            @Direct
            boolean getBoolean(int id);
        }
    }

    @Test
    @Config(shadows = TouchlessDevice.class)
    public void revealAtOnceOutsideTouchMode() throws Exception {
        assertRevealed(openPack(completeChallenge()));
    }

    @Test
    public void viewPackOrPlayAgain() throws Exception {
        ChallengePackSelectorActivity selector = openPack(completeChallenge());
        tap(selector, 10);
        selector.findViewById(R.id.view_pack_button).performClick();
        PackDetailsActivity details = AppHost.next(selector, PackDetailsActivity.class);
        assertEquals(unlockedPack().description, AppHost.text(details, R.id.pack_details_description));
        Button play = details.findViewById(R.id.pack_details_play_button);
        AppHost.idleUntil(play::isEnabled);

        selector.findViewById(R.id.play_again_button).performClick();
        GameActivity game = AppHost.next(selector, GameActivity.class);
        assertEquals(game.getString(R.string.score, 0), AppHost.text(game, R.id.current_score));
    }

    @Test
    public void turningKeepsOneCard() throws Exception {
        ChallengeGameOverActivity challenge = completeChallenge();
        challenge.findViewById(R.id.open_pack_button).performClick();
        ChallengePackSelectorActivity selector = AppHost.follow(challenge, ChallengePackSelectorActivity.class).recreate().get();
        assertEquals(1, ((ViewGroup) selector.findViewById(R.id.container)).getChildCount());
        tap(selector, 10);
        assertRevealed(selector);
    }

    @Test
    public void backOpensLibrary() throws Exception {
        ChallengeGameOverActivity challenge = completeChallenge();
        back(challenge);
        back(openPack(challenge));
    }
}
