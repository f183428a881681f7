/*
 * Shows the result of a finished round: the score, a random message chosen by score band from a
 * bundled JSON asset, and buttons to share, play again or keep going. Both play again and keep
 * going close the screen by returning the parcelled GameViewData in a RESULT_OK intent: play again
 * with the score reset to 0, keep going with CHANCE_USED set to true. Keep going is shown only
 * when the chance is unused, the score is above 0 and isAmazonFireDevice is false. Unless the
 * player is ad-free, it first offers a rewarded video through a handler kept on the application
 * singleton, whose completion or abort callbacks return here.
 */
package com.dalrirel.higherlowergame.module.gameOver;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.module.game.GameActivity;
import com.dalrirel.higherlowergame.module.game.GameViewData;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.FirebaseAnalyticsWrapper;
import com.dalrirel.higherlowergame.shared.advertising.IHandleRewardedVideoCompletions;
import com.dalrirel.higherlowergame.shared.advertising.MoPubRewardedVideoAdHandler;
import com.dalrirel.higherlowergame.shared.security.EncryptionManager;
import com.dalrirel.higherlowergame.shared.viewComponents.ISendNotifications;
import com.dalrirel.higherlowergame.shared.viewComponents.Notifications;
import com.dalrirel.higherlowergame.shared.views.GameTextView;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LevelEndEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GameOverActivity extends AppCompatActivity implements IHandleRewardedVideoCompletions {

    private GameTextView scoreTextView, mScoreMessageTextView;
    private Button mKeepGoingButton;
    private View mPlayAgainButton;
    /**
     * mChanceUsed comes from the CHANCE_USED extra on first creation or from the saved CHANCE key
     * after recreation; mAdFree is set once in onCreate by isAdFree.
     */
    private boolean mChanceUsed, mAdFree;
    private GameViewData gameData;
    private FirebaseAnalyticsWrapper mFirebaseAnalytics;
    private LinearLayout mScoreLayout;
    private Context context;
    /**
     * The encrypted form of the ad-free SKU string, used as the preference key that isAdFree
     * reads.
     */
    private String encryptedPayload;
    /**
     * Holds this activity so that the dialog's anonymous listener, where this refers to the
     * listener, can pass the activity to show.
     */
    private IHandleRewardedVideoCompletions adCompletionHandler;
    private Random random = new Random();
    private ISendNotifications notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);

        // Must run before isAdFree, which reads encryptedPayload as its preference key.
        encryptedPayload = EncryptionManager.encryptData(getString(R.string.ad_free_sku));
        mAdFree = isAdFree();

        mFirebaseAnalytics = new FirebaseAnalyticsWrapper(this);
        context = this;
        adCompletionHandler = this;

        Intent intent = getIntent();
        // GAME_DATA must be present, because later lines call methods on gameData without a null
        // check.
        gameData = intent.getParcelableExtra("GAME_DATA");
        // The rewarded video handler lives on the application singleton and is created only once,
        // so later game over screens reuse it; onStart relies on it having been set here.
        if(AndroidApplication.getInstance().rewardedVideoListener == null){
            AndroidApplication.getInstance().rewardedVideoListener = new MoPubRewardedVideoAdHandler(this);
        }

        setupInterface();

        // After recreation the fade is skipped and play again shows at once; keep going comes back
        // only if the chance is unused and the score is above 0.
        if (savedInstanceState != null) {
            mChanceUsed = savedInstanceState.getBoolean("CHANCE");
            mPlayAgainButton.setVisibility(View.VISIBLE);

            if (!mChanceUsed && gameData.getCurrentScore() > 0) {
                mKeepGoingButton.setVisibility(View.VISIBLE);
            }
        } else {
            // On first creation the flag comes from the launching intent, defaulting to false, and
            // the fade-in starts.
            mChanceUsed = getIntent().getBooleanExtra("CHANCE_USED", false);

            fadeInUI();
        }

        scoreTextView.setText(String.valueOf(gameData.getCurrentScore()));
        setGameOverString(gameData.getCurrentScore());

        // GONE here wins over the fade, which runs later and only reshows keep going while it is
        // INVISIBLE.
        if (gameData.getCurrentScore() == 0 || AndroidApplication.isAmazonFireDevice()) {
            mKeepGoingButton.setVisibility(View.GONE);
        } else {
            mKeepGoingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleKeepGoing();
                }
            });
        }

        mPlayAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginNewGame();
            }
        });

        trackCurrentScore(gameData.getCurrentScore());
        notifications = new Notifications();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onCreate has already made sure the handler exists; loading here lets an ad be ready by
        // the time handleKeepGoing checks loaded().
        if(!AndroidApplication.isAmazonFireDevice()) {
            AndroidApplication.getInstance().rewardedVideoListener.load();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the chance flag is saved; on recreation gameData is read from the intent again.
        outState.putBoolean("CHANCE", mChanceUsed);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handed to notifications.returnToMainMenu, so the default back
        // behaviour does not run. D-pad left and right are consumed and do nothing; other keys get
        // the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                notifications.returnToMainMenu(this);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only the share button gets its listener here; onCreate wires keep going and play again after
     * deciding whether they show.
     */
    private void setupInterface() {
        scoreTextView = findViewById(R.id.score);
        mScoreMessageTextView = findViewById(R.id.score_message);
        mKeepGoingButton = findViewById(R.id.keep_going);
        mPlayAgainButton = findViewById(R.id.play_again);
        mScoreLayout = findViewById(R.id.score_layout);


        View shareButton = findViewById(R.id.social_os_chooser_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSystemSharer();
            }
        });
    }

    private void showSystemSharer() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Bundle params = new Bundle();
        params.putString("name", "Single");
        params.putString("full_text", "Single share button tapped");
        mFirebaseAnalytics.logEvent("SocialShareTest", params);

        String scoreString = "I scored " + gameData.getCurrentScore();
        scoreString += " on " + gameData.getSocialHashTag() + ". ";

        sendIntent.putExtra(Intent.EXTRA_TEXT, scoreString + "Can you beat that? via @SampleQuizApp http://share.example/app");

        Intent shareIntent = Intent.createChooser(sendIntent, "Share your score");
        startActivity(shareIntent);
    }

    /**
     * Ad-free players continue straight away. Others get a dialog where OK shows the rewarded
     * video if one has loaded, with the result arriving through OnRewardedVideoAdCompleted or
     * OnRewardedVideoAdAborted, or continues at once when none has loaded; Cancel only closes the
     * dialog.
     */
    private void handleKeepGoing() {
        if (mAdFree) {
            continueGame();
        } else {
            Answers.getInstance().logCustom(new CustomEvent("Keep Going Tapped"));

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

            DialogInterface.OnClickListener positiveDialogListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Answers.getInstance().logCustom(new CustomEvent("Watch Ad Tapped"));
                    if(AndroidApplication.getInstance().rewardedVideoListener.loaded()) {
                        AndroidApplication.getInstance().rewardedVideoListener.show(adCompletionHandler);
                    } else {
                        continueGame();
                    }
                }
            };

            DialogInterface.OnClickListener negativeDialogListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            };

            builder.setPositiveButton(R.string.ok, positiveDialogListener);
            builder.setNegativeButton(R.string.cancel, negativeDialogListener);
            builder.setTitle(R.string.ad_title);
            builder.setMessage(R.string.ad_message);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Timeline from the call: the score fades in from 1.2 s to 1.5 s, then play again, and keep
     * going if the chance is unused, fade in from about 2.1 s to 2.4 s, each held at full opacity
     * by setFillAfter. The buttons become VISIBLE only when the second fade ends, which also gives
     * play again focus.
     */
    private void fadeInUI() {
        // If either view is missing from the layout, nothing is hidden or animated.
        if (mScoreLayout != null && mPlayAgainButton != null) {
            mScoreLayout.setVisibility(View.INVISIBLE);
            mPlayAgainButton.setVisibility(View.INVISIBLE);
            mKeepGoingButton.setVisibility(View.INVISIBLE);

            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setStartOffset(1200);
            alpha.setDuration(300);
            alpha.setFillAfter(true);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    AlphaAnimation alphaButton = new AlphaAnimation(0, 1);
                    alphaButton.setDuration(300);
                    alphaButton.setStartOffset(600);
                    alphaButton.setFillAfter(true);
                    alphaButton.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mPlayAgainButton.setVisibility(View.VISIBLE);
                            // Shown as well, unless onCreate hid it (score 0, Fire devices).
                            if (!mChanceUsed && mKeepGoingButton.getVisibility() == View.INVISIBLE) {
                                mKeepGoingButton.setVisibility(View.VISIBLE);
                            }
                            mPlayAgainButton.requestFocus();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mPlayAgainButton.startAnimation(alphaButton);

                    if (!mChanceUsed) {
                        // Play again and keep going share one Animation instance, so they fade in
                        // together.
                        mKeepGoingButton.startAnimation(alphaButton);
                    }

                    // Ad-free players get a different keep going icon, swapped in once the score
                    // fade ends.
                    if (mAdFree) {
                        Drawable ic = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_keepgoing_free, null);
                        mKeepGoingButton.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mScoreLayout.startAnimation(alpha);
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Returns true when the flag stored under the encrypted SKU
     * key is set, or whenever isAmazonFireDevice returns true.
     */
    private boolean isAdFree() {
        int modeFlags = 0;
        String key = getString(R.string.preference_file_key);

        SharedPreferences prefs = getSharedPreferences(key, modeFlags);

        return prefs.getBoolean(encryptedPayload, false) || AndroidApplication.isAmazonFireDevice();
    }

    private void beginNewGame() {
        // The score is reset before parcelling, so the returned GAME_DATA starts from 0, and no
        // CHANCE_USED extra is added.
        gameData.setCurrentScore(0);
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra("GAME_DATA", gameData);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void continueGame() {
        // Keeps the current score and marks the extra chance as used in the returned intent.
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra("GAME_DATA", gameData);
        intent.putExtra("CHANCE_USED", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void trackCurrentScore(int currentScore) {
        Bundle params = new Bundle();
        params.putString("item_id", "score");
        params.putString("item_name", "SCORE");
        params.putInt("score", currentScore);
        mFirebaseAnalytics.logEvent("post_score", params);

        // The pack id serves as the level name in the level-end event.
        Answers.getInstance().logLevelEnd(
                new LevelEndEvent()
                        .putLevelName(gameData.getPackId())
                        .putScore(currentScore));
    }

    private void setGameOverString(int score) {
        try {
            JSONObject messages = new JSONObject(loadJSONFromAsset());
            // Score bands: below 3 is tierAlpha, 3 to 4 tierBeta, 5 to 8 tierCharlie, 9 to 19
            // tierDelta, and 20 or more the default tierEcho. A score of 6, for example, picks
            // tierCharlie and then a random entry from that array.
            String tier = "tierEcho";

            if(score < 3){
                tier = "tierAlpha";
            }
            else if (score < 5){
                tier = "tierBeta";
            }
            else if (score < 9){
                tier = "tierCharlie";
            }
            else if(score < 20){
                tier = "tierDelta";
            }

            JSONArray array = messages.getJSONArray(tier);
            // nextInt needs a non-empty array. A missing tier or malformed JSON raises
            // JSONException, which leaves the message text unchanged.
            int index = random.nextInt(array.length());
            String message = array.getString(index);

            mScoreMessageTextView.setText(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8; returns
     * null if the asset cannot be opened or read.
     */
    @Nullable
    private String loadJSONFromAsset() {
        String json;
        try {
            InputStream is = getAssets().open("game-over-strings.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void OnRewardedVideoAdCompleted() {
        // A finished video grants the extra chance and returns with the current score.
        continueGame();
    }

    @Override
    public void OnRewardedVideoAdAborted() {
        // An aborted video starts a new game from score 0 instead of continuing.
        beginNewGame();
    }
}
