/*
 * Robolectric tests that play the "general" pack through GameDriver until a wrong answer, then
 * check the game-over screen: the score and tier message, play again, keep going (once after a
 * rewarded video, or directly when ad-free), keep going hidden at zero or on one build
 * manufacturer, sharing, and back navigation. The `game` field persists across lose calls within a
 * test, so a second loss continues the same game. returnToGame passes the finished game-over
 * activity's result into the game activity with receiveResult before the game state is checked.
 */
package com.dalrirel.higherlowergame.module.gameOver;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dalrirel.higherlowergame.AppHost;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.module.game.GameActivity;
import com.dalrirel.higherlowergame.module.game.GameDriver;
import com.dalrirel.higherlowergame.module.packLibrary.PackLibraryActivity;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.advertising.MoPubRewardedVideoAdHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {
    /**
     * Null at the start of each test, because JUnit builds a new instance per test method; set on
     * the first lose call and reused after that.
     */
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }


    /** Answers right the given number of times, then wrongly, and waits out the game-over fade-in. */
    private GameOverActivity lose(int rightAnswers) throws Exception {
        if (game == null) {
            game = GameDriver.play("general");
        }
        for (int i = 0; i < rightAnswers; i++) {
            GameDriver.answer(game, true);
        }
        GameDriver.answer(game, false);
        GameOverActivity over = AppHost.next(game, GameOverActivity.class);
        AppHost.idleFor(3000);
        return over;
    }

    private void returnToGame(GameOverActivity over) {
        // The button press must already have finished the game-over activity; its result code and
        // intent are then delivered to the game, and idling lets the game apply them.
        assertTrue(over.isFinishing());
        shadowOf(game).receiveResult(over.getIntent(), shadowOf(over).getResultCode(), shadowOf(over).getResultIntent());
        AppHost.idleFor(3000);
    }

    private void assertBackInGame(int score, int round) {
        // The score is compared as formatted text through the R.string.score template; the round
        // comes from GameDriver.position.
        assertEquals(game.getString(R.string.score, score), AppHost.text(game, R.id.current_score));
        assertEquals(round, GameDriver.position(game));
    }

    /**
     * Term titles in play order, used to detect that play again reshuffled the deck.
     */
    private List<String> order() {
        return GameDriver.terms(game).stream().map(term -> term.title).collect(Collectors.toList());
    }

    @Test
    public void scoreAndTierMessage() throws Exception {
        GameOverActivity over = lose(3);
        assertEquals("3", AppHost.text(over, R.id.score));
        // The "\\A" delimiter makes the whole asset stream one token, so next() returns the full
        // JSON file.
        String json = new Scanner(over.getAssets().open("game-over-strings.json"), "UTF-8").useDelimiter("\\A").next();
        String tier = new JSONObject(json).getJSONArray("tierBeta").toString();
        // Quoting the shown message means it must equal one whole string element of the tierBeta
        // array, not a fragment of one.
        assertTrue(tier.contains("\"" + AppHost.text(over, R.id.score_message) + "\""));
    }

    @Test
    public void playAgain() throws Exception {
        GameOverActivity over = lose(1);
        List<String> before = order();
        over.findViewById(R.id.play_again).performClick();
        returnToGame(over);
        // Play again resets the score to 0 and the round to 1, and the term order must differ from
        // before.
        assertBackInGame(0, 1);
        assertNotEquals(before, order());
    }

    @Test
    public void keepGoingOnceAfterVideo() throws Exception {
        GameOverActivity over = lose(1);
        assertTrue(over.findViewById(R.id.keep_going).isShown());
        over.findViewById(R.id.keep_going).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(over.getString(R.string.ad_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        MoPubRewardedVideoAdHandler video = AndroidApplication.getInstance().rewardedVideoListener;
        assertTrue(video.loaded());
        // The video is loaded before the positive button is pressed and consumed afterwards; the
        // game resumes with score 1 at round 3.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(video.loaded());
        returnToGame(over);
        assertBackInGame(1, 3);

        // A second loss in the same game: an ad is now due, the score is 2 (the kept 1 plus one
        // more), and keep going is not offered again.
        over = lose(1);
        assertTrue(AndroidApplication.getInstance().adFrequencyTimer.isAdDue());
        assertEquals("2", AppHost.text(over, R.id.score));
        assertFalse(AppHost.shown(over, R.id.keep_going));
    }

    @Test
    public void keepGoingAdFree() throws Exception {
        // With the "adfree" item owned, keep going skips the ad dialog and returns straight to the
        // game with the same score and round.
        AppHost.own("adfree");
        GameOverActivity over = lose(1);
        over.findViewById(R.id.keep_going).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        returnToGame(over);
        assertBackInGame(1, 3);
    }

    @Test
    public void noKeepGoingAtZero() throws Exception {
        assertFalse(AppHost.shown(lose(0), R.id.keep_going));
    }

    @Test
    public void noKeepGoingOnFire() throws Exception {
        // Only the build manufacturer changes; with this value a score of 1 still shows no
        // keep-going button.
        ShadowBuild.setManufacturer("Amazon");
        assertFalse(AppHost.shown(lose(1), R.id.keep_going));
    }

    @Test
    public void share() throws Exception {
        GameOverActivity over = lose(1);
        over.findViewById(R.id.social_os_chooser_button).performClick();
        Intent chooser = shadowOf(over).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose text begins with the score and the pack's
        // hashtag.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I scored 1 on #HigherLowerGeneralKnowledge. "));
    }

    @Test
    public void backOpensLibrary() throws Exception {
        GameOverActivity over = lose(0);
        over.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.next(over, PackLibraryActivity.class);
    }
}
