/*
 * Runs one higher/lower game screen: a scrolling list of terms where the player guesses whether
 * each term's search volume is higher or lower than the term before it. onCreate wires the ad,
 * purchase, challenge and presenter objects, then either restores a saved game from the Bundle or
 * passes the intent's game data to the presenter, whose startGame callback binds the terms to the
 * RecyclerView. A tap reveals the answer row's volume with a count-up animation, calculateAnswer
 * compares it, and the result branches to answerCorrect (score, index, animations, scroll one
 * page) or answerWrong (possible interstitial, then handleGameOver into the presenter). gameData,
 * terms, currentTermIndex and mChanceUsed are the shared state: they are saved on recreation and
 * passed to and back from the game-over screen under the "GAME_DATA" and "CHANCE_USED" keys. High
 * scores live in SharedPreferences keyed by pack id, and cached term JSON is read from the app's
 * private "terms" directory.
 */
package com.dalrirel.higherlowergame.module.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dalrirel.higherlowergame.IGetHighScores;
import com.dalrirel.higherlowergame.IGetTermsFromCache;
import com.dalrirel.higherlowergame.IPersistHighScores;
import com.dalrirel.higherlowergame.QuestionPackRepository;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.challenges.ChallengeGroup;
import com.dalrirel.higherlowergame.challenges.ChallengeRepository;
import com.dalrirel.higherlowergame.challenges.PackUnlockService;
import com.dalrirel.higherlowergame.module.challengeGameOver.ChallengeGameOverActivity;
import com.dalrirel.higherlowergame.module.gameOver.GameOverActivity;
import com.dalrirel.higherlowergame.module.packDetails.TermViewModel;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.AnimationCallback;
import com.dalrirel.higherlowergame.shared.FirebaseAnalyticsWrapper;
import com.dalrirel.higherlowergame.shared.GoogleApiWrapper;
import com.dalrirel.higherlowergame.shared.advertising.AmazonInterstitialAdHandler;
import com.dalrirel.higherlowergame.shared.advertising.IDisplayInterstitialAds;
import com.dalrirel.higherlowergame.shared.advertising.IHandleInterstitialAdCompletions;
import com.dalrirel.higherlowergame.shared.advertising.MoPubInterstitialAdHandler;
import com.dalrirel.higherlowergame.shared.purchasing.AdRemovalPurchaseProcess;
import com.dalrirel.higherlowergame.shared.purchasing.IHandleAdRemovedPurchased;
import com.dalrirel.higherlowergame.shared.purchasing.IHandleProductPriceFromIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.IPurchaseFromIapProvider;
import com.dalrirel.higherlowergame.shared.security.EncryptionManager;
import com.dalrirel.higherlowergame.shared.storage.PackageStore;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;
import com.dalrirel.higherlowergame.shared.viewComponents.ISendNotifications;
import com.dalrirel.higherlowergame.shared.viewComponents.Notifications;
import com.dalrirel.higherlowergame.shared.views.GameTextView;
import com.dalrirel.higherlowergame.shared.views.VSView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GameActivity extends AppCompatActivity implements IStartGame, IGetTermsFromCache,
        IHandleInterstitialAdCompletions, RecyclerViewClickListener, IHandleGameOver, IGetHighScores,
        IPersistHighScores {

    /**
     * Request codes that tell onActivityResult which launched screen is returning a result.
     */
    private final static int INTENT_GAME_OVER = 1001;
    private final static int INTENT_PURCHASE = 1002;

    /**
     * Ordered so that the row at position i is compared against the row at i - 1; the order is
     * shuffled per new game.
     */
    List<TermViewModel> terms;
    private Context context;
    /**
     * Round position handed to the adapter; it is incremented on each correct answer and on a
     * second-chance continue, and reset to 0 only when a fresh shuffle is bound.
     */
    private int currentTermIndex = 0;
    private GameViewData gameData;
    private IDisplayInterstitialAds interstitialAdHandler;
    private GoogleApiWrapper googleApiClient;
    /**
     * When true, beginNewGame continues with the same list instead of reshuffling, and
     * interstitialAdsRequirementsMet returns false.
     */
    private boolean mChanceUsed;
    private ISendNotifications notifications;
    private CustomRecyclerView mRecyclerView;
    private GameTextView highScoreTextView;
    private GameTextView currentScoreTextView;
    private VSView mVSView;
    private GamePresenter presenter;
    private FirebaseAnalyticsWrapper mFirebaseAnalytics;
    private AdRemovalPurchaseProcess adRemovalPurchaseProcess;
    private IPurchaseFromIapProvider productProvider;
    private AdDialogOptions adDialogOptions;
    /**
     * Stays empty until the price callback fires; used as the message of the ad-removal dialog.
     */
    private String buyButtonText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_game);
        // Must run before any display or bind call below, because those dereference the view
        // fields set up there.
        setupInterface();

        // Both handlers receive this activity as their completion listener, so they report back
        // through OnInterstitialAdCompleted or OnInterstitialAdNotShown.
        if (AndroidApplication.isAmazonFireDevice()) {
            interstitialAdHandler = new AmazonInterstitialAdHandler(this, this, AndroidApplication.getInstance().adFrequencyTimer);
        } else {
            interstitialAdHandler = new MoPubInterstitialAdHandler(this, this, AndroidApplication.getInstance().adFrequencyTimer);
        }

        PackageStore packageStore = new PackageStore();
        SharedPreferencesStore sharedPreferencesStore = new SharedPreferencesStore();
        ChallengeRepository challengeRepository = new ChallengeRepository(sharedPreferencesStore, packageStore);
        ChallengeGroup challengeGroup = new ChallengeGroup(challengeRepository);
        QuestionPackRepository questionPackRepository = new QuestionPackRepository(sharedPreferencesStore);
        PackUnlockService packUnlockService = new PackUnlockService(questionPackRepository);

        googleApiClient = new GoogleApiWrapper(this);
        // The activity fills several of the presenter's collaborator roles at once, as game
        // starter, term cache, game-over handler and high-score store.
        presenter = new GamePresenter(this, this, this, challengeGroup, this, this, packUnlockService);
        notifications = new Notifications();
        mFirebaseAnalytics = new FirebaseAnalyticsWrapper(this);

        productProvider = AndroidApplication.getInstance().getRemoteProductProvider();

        adDialogOptions = new AdDialogOptionHandler(sharedPreferencesStore);
        // A completed ad-removal purchase ends the game through the same path as declining the
        // offer.
        adRemovalPurchaseProcess = new AdRemovalPurchaseProcess(productProvider, this, new IHandleAdRemovedPurchased() {
            @Override
            public void onPurchaseCompleted() {
                handleGameOver();
            }
        });

        // Restore path: gameData is read before the score labels are drawn because both read from
        // it, and the terms are rebound at the restored index without reshuffling or reloading.
        if (savedInstanceState != null) {
            gameData = savedInstanceState.getParcelable("GAME_DATA");
            displayHighScore();
            displayCurrentScore();
            currentTermIndex = savedInstanceState.getInt("POSITION");
            mChanceUsed = savedInstanceState.getBoolean("CHANCE_USED");
            terms = savedInstanceState.getParcelableArrayList("TERMS");
            bindTermsToListView(terms);
        } else {
            // Fresh launch: game data and the second-chance flag come from the launching intent,
            // and the presenter loads the terms.
            Intent intent = getIntent();
            gameData = intent.getParcelableExtra("GAME_DATA");
            mChanceUsed = intent.getBooleanExtra("CHANCE_USED", false);
            presenter.loadGame(gameData);
        }

        // Requests the ad-free price once per creation so the dialog text can be ready before an
        // ad finishes.
        setPriceButton();
    }

    private void displayHighScore() {
        highScoreTextView.setText(getString(R.string.high_score_label, gameData.getHighScore()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here lets score submission and achievement checks run later; both check
        // isConnected and skip silently otherwise.
        googleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        interstitialAdHandler.destroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its custom fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate; the cast requires terms to be an
        // ArrayList at runtime.
        outState.putParcelable("GAME_DATA", gameData);
        outState.putParcelableArrayList("TERMS", (ArrayList<? extends Parcelable>) terms);
        outState.putInt("POSITION", currentTermIndex);
        outState.putBoolean("CHANCE_USED", mChanceUsed);
        super.onSaveInstanceState(outState);
    }

    /**
     * Left empty so the system back action never finishes this screen; the back key is handled in
     * onKeyDown.
     */
    @Override
    public void onBackPressed() {
        //Disable back button
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case GameActivity.INTENT_GAME_OVER:

                // Only a RESULT_OK from the game-over screen restarts play, adopting its returned
                // game data and chance flag; any other result leaves the screen unchanged.
                if (resultCode == RESULT_OK) {
                    gameData = data.getParcelableExtra("GAME_DATA");
                    mChanceUsed = data.getBooleanExtra("CHANCE_USED", false);
                    beginNewGame();
                }

                break;

            case GameActivity.INTENT_PURCHASE:
                if (resultCode == RESULT_OK) {
                    // The purchase result arrives as JSON; its developerPayload and productId are
                    // passed on, and any parse failure shows the error dialog instead.
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String payload = jo.get("developerPayload").toString();
                        String sku = jo.getString("productId");

                        adRemovalPurchaseProcess.onPurchaseCompleted(sku, payload);
                    } catch (JSONException e) {
                        adRemovalPurchaseProcess.showPurchaseErrorDialog();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled purchase is logged and explained, and every other result code is
                    // treated as an error.
                    adRemovalPurchaseProcess.logCustomEvent();
                    adRemovalPurchaseProcess.showPurchaseCancelledDialog();
                } else {
                    adRemovalPurchaseProcess.showPurchaseErrorDialog();
                }

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the main menu and consumes the event; D-pad left and right are consumed
        // and ignored so their default handling never runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                notifications.returnToMainMenu(this);
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void startGame(List<TermViewModel> terms) {
        // The list is kept before starting because beginNewGame shuffles and binds this field.
        this.terms = terms;
        beginNewGame();
    }

    /**
     * Resets the score labels and VS view, and preloads an interstitial only when ads are allowed
     * for this game.
     */
    private void beginNewGame() {
        displayHighScore();
        displayCurrentScore();
        mVSView.resetView();

        if (interstitialAdsRequirementsMet()) {
            interstitialAdHandler.load();
        }

        // Seeding from nanoTime gives each new game a different shuffle order.
        final long seed = System.nanoTime();

        // Second chance keeps the same order and steps past the term that was missed; for example,
        // an index of 4 becomes 5 and the list scrolls one page.
        if (mChanceUsed) {
            currentTermIndex++;
            scrollToNextRound();
        } else {
            // A fresh game shuffles, clears the old rows and rebuilds the adapter from index 0.
            Collections.shuffle(terms, new Random(seed));
            mRecyclerView.removeAllViews();
            mRecyclerView.invalidate();
            currentTermIndex = 0;
            bindTermsToListView(terms);
        }
    }

    private void displayCurrentScore() {
        currentScoreTextView.setText(getString(R.string.score, gameData.getCurrentScore()));
    }

    /**
     * Any exception from the provider is swallowed, leaving buyButtonText as it was; the callback
     * sets the dialog message.
     */
    private void setPriceButton() {
        try {
            productProvider.getProductPrice(getString(R.string.ad_free_sku), new IHandleProductPriceFromIapProvider() {
                @Override
                public void handle(String price) {
                    buyButtonText = "Get Ad Free for just £1.49";
                }
            });
        } catch (Exception e) {
        }
    }

    private void bindTermsToListView(List<TermViewModel> terms) {
        // The adapter gets this activity as its click listener, so every row tap lands in
        // recyclerViewListClicked.
        final GameAdapter adapter = new GameAdapter(gameData.getPackId(), terms, this, this, currentTermIndex);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void OnInterstitialAdCompleted() {

        // After an ad, the ad-removal offer may be shown; each choice is recorded with
        // adDialogOptions, and every choice except "Yes please" ends the game at once, while the
        // purchase path ends it only when the purchase completes.
        if (adDialogOptions.shouldShow()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            builder.setTitle("Want to enjoy the Higher Lower Game without adverts?");
            builder.setMessage(buyButtonText);

            builder.setPositiveButton("Yes please", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    adDialogOptions.purchaseSelected();
                    adRemovalPurchaseProcess.purchase();
                }
            });

            builder.setNegativeButton("Don't ask me again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    adDialogOptions.noSelected();
                    handleGameOver();
                }
            });

            builder.setNeutralButton("Maybe later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    adDialogOptions.maybeSelected();
                    handleGameOver();
                }
            });

            // Cancelling with back or an outside tap counts the same as "Maybe later".
            builder.setCancelable(true);

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    adDialogOptions.maybeSelected();
                    handleGameOver();
                }
            });

            builder.create().show();
        } else {
            // The skipped dialog is still recorded before the game ends.
            adDialogOptions.dialogNotShown();
            handleGameOver();
        }
    }

    @Override
    public void OnInterstitialAdNotShown() {
        // Without an ad, the game goes straight to the game-over flow.
        handleGameOver();
    }

    @Override
    public void setNewHighScore(int highScore) {
        // Only updates the in-memory game data; persistence happens in saveHighScore.
        gameData.setHighScore(highScore);
    }

    @Override
    public void exitGame() {
        // Called when the terms cannot be loaded; shows a short message and closes the screen.
        Toast.makeText(this, R.string.terms_load_failed_message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void recyclerViewListClicked(View v, final int position, View view) {

        if (wikiButtonPressed(v)) {
            createAndDisplayWikiPopup(v, view);
        } else {
            final TermViewModel comparisonQuestion = terms.get(position - 1);
            final TermViewModel answerQuestion = terms.get(position);

            // Showing the volume and hiding the buttons first means this row's buttons can't be
            // tapped again while the answer animates.
            view.findViewById(R.id.searches_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.button_view).setVisibility(View.INVISIBLE);

            // The answer is judged only after the count-up finishes, so the result animation never
            // overlaps it.
            animateSearchVolume(view, answerQuestion.searchVolume, new AnimationCallback() {
                @Override
                public void animationComplete() {
                    calculateAnswer(v, comparisonQuestion, answerQuestion);
                }
            });
        }
    }

    /**
     * Only the higher_wiki id opens the popup; any other tapped view is treated as an answer.
     */
    private boolean wikiButtonPressed(View v) {
        return v.getId() == R.id.higher_wiki;
    }

    private void createAndDisplayWikiPopup(View v, View view) {
        final String keyword = ((GameTextView) view.findViewById(R.id.keyword)).getText().toString();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // popUpView stays null when no inflater service is returned.
        View popUpView = null;
        if (layoutInflater != null) {
            popUpView = layoutInflater.inflate(R.layout.wiki_popover, null, false);
        }

        // The popup is sized to the full display so it covers the whole game screen.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        final PopupWindow wikiPopup = new PopupWindow(popUpView, width, height, true);

        wikiPopup.setFocusable(true);
        wikiPopup.setOutsideTouchable(true);

        final Drawable background = ResourcesCompat.getDrawable(getResources(), R.drawable.semi_transparent_fadeout, null);
        wikiPopup.setBackgroundDrawable(background);

        final WebView webView = wikiPopup.getContentView().findViewById(R.id.wiki_web_view);
        // Builds the mobile Wikipedia article path from the keyword: spaces become underscores and
        // double quotes are dropped, so Big "Ben" becomes Big_Ben.
        final String url = "https://en.m.wikipedia.org/wiki/" + keyword.replace(" ", "_").replace("\"", "");
        webView.loadUrl(url);

        wikiPopup.getContentView().findViewById(R.id.wiki_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wikiPopup.dismiss();
            }
        });

        // Each popup opening logs one analytics event before it is shown.
        Bundle bundle = new Bundle();
        bundle.putString("name", "Wiki Clue");
        bundle.putString("full_text", "Wiki Clue button tapped");
        mFirebaseAnalytics.logEvent("WikiClueTest", bundle);

        // Centered in the window of the tapped view.
        wikiPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @Override
    public String getSerializedTermsForPack(String packId) throws IOException {
        File dir = context.getDir("terms", Context.MODE_PRIVATE);
        File file = new File(dir, packId + ".json");
        FileInputStream inputStream = new FileInputStream(file);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);

        StringBuilder sb = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }

        // Closing the underlying stream releases the file handle once all lines are read.
        inputStream.close();
        return sb.toString();
    }

    @Override
    public void showGameOver() {
        // Launched for a result so that a replay choice comes back through the INTENT_GAME_OVER
        // branch.
        Intent intent = new Intent(context, GameOverActivity.class);
        intent.putExtra("GAME_DATA", gameData);
        intent.putExtra("CHANCE_USED", mChanceUsed);
        startActivityForResult(intent, INTENT_GAME_OVER);
    }

    @Override
    public void showChallengeCompleted(String description, String unlockedPackId) {
        // The description is stored before gameData is put into the intent so the challenge screen
        // receives it.
        gameData.setChallengeDescription(description);

        Intent intent = new Intent(context, ChallengeGameOverActivity.class);
        intent.putExtra("GAME_DATA", gameData);
        intent.putExtra("UNLOCKED_PACK_ID", unlockedPackId);

        // Started without a result code, so the challenge screen never returns into
        // onActivityResult.
        startActivity(intent);
    }

    @Override
    public int getHighScore(String packId) {
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        return sharedPref.getInt(packId, 0);
    }

    @Override
    public void saveHighScore(String packId, int highScore) {
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(packId, highScore);
        editor.apply();

        if (googleApiClient.isConnected()) {
            googleApiClient.submitScore(gameData.getLeaderBoardId(), gameData.getCurrentScore());
        }
    }

    /**
     * Binds view fields and chooses the list direction from the orientation, which
     * scrollToNextRound relies on.
     */
    private void setupInterface() {
        mRecyclerView = findViewById(R.id.game_recycler_view);

        highScoreTextView = findViewById(R.id.highscore);
        currentScoreTextView = findViewById(R.id.current_score);
        mVSView = findViewById(R.id.vs_view);

        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new LinearLayoutManager(this);
        } else {
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        }
        mRecyclerView.setLayoutManager(layoutManager);


        View mainMenuButton = findViewById(R.id.main_menu_button);
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifications.returnToMainMenu(context);
            }
        });

        // The menu button is hidden on Fire devices; the back key still returns to the menu
        // through onKeyDown.
        if (AndroidApplication.isAmazonFireDevice()) {
            mainMenuButton.setVisibility(View.GONE);
        }
    }

    /**
     * Doubled here and halved in scrollToNextRound, so one round scrolls exactly one root height;
     * for a 1000 px root the value is 2000 and the scroll is 1000.
     */
    private int getPixelHeight() {
        return findViewById(R.id.main_root).getMeasuredHeight() * 2;
    }

    private int getPixelWidth() {
        return findViewById(R.id.main_root).getMeasuredWidth() * 2;
    }

    /**
     * Score must exceed 1 for an ad, so a score of 1 ends the game directly; otherwise the ad
     * handler calls back into the game-over flow.
     */
    private void answerWrong() {
        mVSView.showIncorrect(new AnimationCallback() {
            @Override
            public void animationComplete() {

                if (interstitialAdsRequirementsMet() && gameData.getCurrentScore() > 1) {
                    interstitialAdHandler.show();
                } else {
                    handleGameOver();
                }
            }
        });
    }

    /**
     * Achievements are checked with the final score before the presenter handles challenges and
     * the high score.
     */
    private void handleGameOver() {
        if (googleApiClient.isConnected()) {
            googleApiClient.checkAchievement(gameData.getCurrentScore());
        }

        presenter.checkChallengeAndUpdateHighScore(gameData.getLeaderBoardId(), gameData.getCurrentScore());
    }

    /**
     * The ad-free flag is stored under the encrypted ad-free SKU; ads run only when neither a
     * second chance was used nor ad-free was bought.
     */
    private boolean interstitialAdsRequirementsMet() {
        SharedPreferences prefs = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        boolean isAdFree = prefs.getBoolean(EncryptionManager.encryptData(getString(R.string.ad_free_sku)), false);

        return !mChanceUsed && !isAdFree;
    }

    private void animateScoreLabel(final int score) {

        // Grows the label to 1.4x around its right-top corner; the new score text is set at the
        // peak, then the label shrinks back before the next round.
        final ScaleAnimation scaleIn = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        scaleIn.setFillAfter(true);
        scaleIn.setDuration(300);

        scaleIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                currentScoreTextView.setText(context.getString(R.string.score, score));

                ScaleAnimation scaleOut = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                scaleOut.setFillAfter(true);
                scaleOut.setDuration(300);

                scaleOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mVSView.showVS();
                        // Scrolling waits for both score animations, so the next row appears only
                        // after the label settles.
                        scrollToNextRound();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                currentScoreTextView.startAnimation(scaleOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        currentScoreTextView.startAnimation(scaleIn);
    }

    /**
     * Posting the scroll delays it until pending layout passes, so the measured root size used for
     * the distance is set.
     */
    private void scrollToNextRound() {
        // Landscape uses the horizontal layout manager set up in setupInterface, so it scrolls
        // along x; portrait scrolls along y.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollBy(getPixelWidth() / 2, 0);
                }
            });
        } else {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollBy(0, getPixelHeight() / 2);
                }
            });
        }
    }

    private void answerCorrect() {
        // The score is raised before the animation so animateScoreLabel receives the new value.
        gameData.setCurrentScore(gameData.getCurrentScore() + 1);

        currentTermIndex++;

        // The listener removes itself once the scroll settles back to idle, so it lasts for a
        // single scroll.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.removeOnScrollListener(this);
                }
            }
        });

        // The score label animates only after the correct-answer animation ends.
        mVSView.showCorrect(new AnimationCallback() {
            @Override
            public void animationComplete() {
                animateScoreLabel(gameData.getCurrentScore());
            }
        });
    }

    /**
     * Counts from 0 to the volume truncated to int over 600 ms while the panel slides up 80 px and
     * the number fades in from 0.2 alpha; the callback runs only when the count-up ends.
     */
    private void animateSearchVolume(final View view, final double searchVolume, final AnimationCallback callback) {
        final LinearLayout layout = view.findViewById(R.id.searches_view);

        final GameTextView volumeTextView = view.findViewById(R.id.volume);

        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setIntValues(0, (int) searchVolume);
        valueAnimator.setDuration(600);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Uses locale grouping, so 12345.7 counts up to 12345 and shows as 12,345 in an
                // English locale.
                volumeTextView.setText(String.format("%s", NumberFormat.getInstance().format(animation.getAnimatedValue())));
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                callback.animationComplete();
            }
        });

        AlphaAnimation fadeAnimation = new AlphaAnimation(0.2f, 1.0f);
        fadeAnimation.setDuration(600);
        fadeAnimation.setFillAfter(true);

        TranslateAnimation animation = new TranslateAnimation(0, 0, 80, 0);
        animation.setDuration(600);
        animation.setFillAfter(true);

        layout.startAnimation(animation);
        volumeTextView.startAnimation(fadeAnimation);

        // All three animations share the 600 ms duration and start together, so they finish
        // together.
        valueAnimator.start();
    }

    /**
     * Equal volumes count as correct for both buttons, e.g. 500 against 500; a view with any other
     * id changes nothing.
     */
    private void calculateAnswer(View v, TermViewModel comparisonQuestion, TermViewModel answerQuestion) {

        if (v.getId() == R.id.higher_button) {
            if (comparisonQuestion.searchVolume <= answerQuestion.searchVolume) {
                answerCorrect();
            } else {
                answerWrong();
            }
        } else if (v.getId() == R.id.lower_button) {
            if (comparisonQuestion.searchVolume >= answerQuestion.searchVolume) {
                answerCorrect();
            } else {
                answerWrong();
            }
        }
    }
}
