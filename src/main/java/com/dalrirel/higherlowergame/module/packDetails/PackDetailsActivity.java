/*
 * Shows one question pack's details screen and acts as the view for PackDetailsPresenter, which it
 * builds along with its storage, terms and challenge collaborators. Setup reads PACK_ID from the
 * launching intent, prepares a fresh game intent and asks the presenter to load the pack. The
 * presenter then calls back into the display methods, which show the play, unlock or buy control
 * and fill in the image, score, description and challenge. The game intent is filled in stages and
 * is started only once terms are reported loaded. A failed load turns the play button into a retry
 * that reruns the whole load.
 */
package com.dalrirel.higherlowergame.module.packDetails;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.higherlowergame.IGetHighScores;
import com.dalrirel.higherlowergame.QuestionPackRepository;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.TermsApi;
import com.dalrirel.higherlowergame.challenges.ChallengeGroup;
import com.dalrirel.higherlowergame.challenges.ChallengeRepository;
import com.dalrirel.higherlowergame.module.category.CategoryActivity;
import com.dalrirel.higherlowergame.module.game.GameActivity;
import com.dalrirel.higherlowergame.module.game.GameViewData;
import com.dalrirel.higherlowergame.module.packLibrary.PackLibraryActivity;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.storage.PackageStore;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;
import com.dalrirel.higherlowergame.shared.views.ChallengePanel;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PackDetailsActivity extends AppCompatActivity implements IDisplayPackDetails, IGetHighScores {

    /**
     * Pack id taken from the PACK_ID extra; the retry button and the buy flow reuse it.
     */
    private String packId;
    /**
     * Rebuilt on every setup; it collects the HIGH_SCORE and GAME_DATA extras from the presenter
     * before the play button starts it.
     */
    private Intent launchGameIntent;
    /**
     * Points at this activity; getImageId resolves resources through it, so it must be set before
     * the presenter starts loading.
     */
    private PackDetailsActivity context;
    private PackDetailsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activitySetup();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Setup also runs here, so on a fresh start it runs twice (onCreate, then onResume). Every
        // return to the screen re-inflates the layout, builds a new presenter and starts the pack
        // load again, discarding any earlier button state.
        activitySetup();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the default back handling is skipped and a pack library screen
        // is started instead.
        Intent launchPackLibrary = new Intent(this, PackLibraryActivity.class);
        startActivity(launchPackLibrary);
    }

    private void activitySetup() {
        setContentView(R.layout.activity_pack_details);

        context = this;

        PackageStore packageStore = new PackageStore();
        SharedPreferencesStore preferenceStore = new SharedPreferencesStore();
        QuestionPackRepository packRepository = new QuestionPackRepository(preferenceStore);
        TermsApi termsApi = new TermsApi(false);
        ChallengeRepository challengeRepository = new ChallengeRepository(preferenceStore, packageStore);
        ChallengeGroup challengeGroup = new ChallengeGroup(challengeRepository);
        // The activity is passed twice: once as the display target and once as the high score
        // source.
        presenter = new PackDetailsPresenter(
                this,
                preferenceStore,
                packRepository,
                termsApi,
                this,
                AndroidApplication.getInstance().getRemoteProductProvider(),
                challengeGroup
        );

        Intent parentIntent = getIntent();
        packId = parentIntent.getStringExtra("PACK_ID");
        // The game intent must exist before loadPackDetails, because the presenter's calls to
        // displayHighScore and setupStartGameIntent write extras into it during that load.
        launchGameIntent = new Intent(context, GameActivity.class);

        presenter.loadPackDetails(packId);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void setupInterfaceForOwnedPack() {
        View playButton = findViewById(R.id.pack_details_play_button);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayHighScore(int highScore) {
        TextView highScoreField = findViewById(R.id.pack_details_high_score);
        // Formats with the device's default locale and no grouping flag, so 1234 is shown as a
        // plain run of digits.
        highScoreField.setText(String.format(Locale.getDefault(), "%1$d", highScore));

        // The score also travels as its own extra, alongside the copy inside GAME_DATA.
        launchGameIntent.putExtra("HIGH_SCORE", highScore);
    }

    @Override
    public void displayDescription(String description) {
        TextView descriptionField = findViewById(R.id.pack_details_description);
        descriptionField.setText(description);
    }

    @Override
    public void setupStartGameIntent(GameViewData gameViewData) {
        launchGameIntent.putExtra("GAME_DATA", gameViewData);
    }

    @Override
    public void displayImage(String imagePath) {
        // getIdentifier returns 0 when no drawable with this name exists in the package.
        int imageId = getImageId(imagePath);
        ImageView backgroundImage = findViewById(R.id.pack_details_background_image);
        backgroundImage.setImageResource(imageId);
    }

    @Override
    public void setupInterfaceForUnownedPack() {
        View unlockButton = findViewById(R.id.pack_details_unlock_button);
        unlockButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setupInterfaceForPremiumPack(String productPrice) {
        final TextView buyButton = findViewById(R.id.pack_details_buy_button);
        buyButton.setText(productPrice);
        buyButton.setVisibility(View.VISIBLE);
        buyButton.requestFocus();

        // The background is switched to the focused lozenge only if the focus request above
        // actually took effect.
        if(buyButton.isFocused()) {
            buyButton.setBackgroundResource(R.drawable.lozenge_primary_focused);
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    buyCategoryButtonTapped(view);
                } catch (RemoteException | IntentSender.SendIntentException e) {
                }
            }
        });
    }

    @Override
    public void displayCurrentChallenge(String challengeDescription) {
        ChallengePanel challengePanel = findViewById(R.id.challenge_panel);

        // The layout may have no challenge panel; in that case the challenge is simply not shown.
        if(challengePanel == null) return;

        challengePanel.setCurrentChallenge(challengeDescription);
    }

    @Override
    public void handleTermsLoaded() {
        // Runs once terms are available, either freshly downloaded or found in the cache. The play
        // button launches the game only after this point.
        final Button playGameButton = findViewById(R.id.pack_details_play_button);
        playGameButton.setText(R.string.play_game);
        playGameButton.requestFocus();
        playGameButton.setEnabled(true);

        // Starts whatever launchGameIntent holds at click time, so the extras added during the
        // load are included.
        playGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(launchGameIntent);
            }
        });

        playGameButton.setBackgroundResource(R.drawable.background_state_selector_play);
        playGameButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play, null),
                null);
    }

    @Override
    public void showTermsLoadFailedMessage() {
        Toast.makeText(this, R.string.terms_load_failed_message, Toast.LENGTH_SHORT).show();

        final Button playButton = findViewById(R.id.pack_details_play_button);
        playButton.setText(R.string.play_game_failed);
        playButton.setEnabled(true);
        playButton.setOnClickListener(new View.OnClickListener() {
            // Retry: the button is disabled and shows a loading state so it cannot be tapped
            // twice. The full load then reruns and ends either in handleTermsLoaded or back in
            // this method.
            @Override
            public void onClick(View v) {
                playButton.setEnabled(false);
                playButton.setText(R.string.play_game_loading);
                playButton.setBackgroundResource(R.drawable.lozenge_primary_stroke);
                presenter.loadPackDetails(packId);
            }
        });
        playButton.setBackgroundResource(R.drawable.lozenge_accent_negative);
    }

    @Override
    public int getHighScore(String leaderBoardId) {
        // Scores live in the app's private preferences file, keyed by leaderboard id; a
        // leaderboard with no stored score reads as 0.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(leaderBoardId, 0);
    }

    private int getImageId(String imageName) {
        // Looks up a drawable by name in this app's package; for example, the name pack_a resolves
        // drawable/pack_a.
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }

    public void buyCategoryButtonTapped(View view) throws RemoteException, IntentSender.SendIntentException {
        // Hands the same pack id on to the category screen as PACK_ID.
        Intent buyCategoryIntent= new Intent(this, CategoryActivity.class);
        buyCategoryIntent.putExtra("PACK_ID", packId);
        startActivity(buyCategoryIntent);
    }
}
