/*
 * Builds the main menu. The presenter supplies categories, and they are split into a purchased
 * list with play buttons and a purchasable list whose buttons open a category screen. A remove-ads
 * button starts an in-app billing buy intent. onCreate must inject and attach the presenter, fetch
 * the billing helper and look up the containers before loadCategories, because showCategories uses
 * all of them. Purchased views are kept in purchasedViews so that syncLeaderboards can later show
 * stored scores and exchange them with the leaderboards. Scores, the ad-free flag and a sync flag
 * all live in one private SharedPreferences file.
 */
package com.dalrirel.higherlowergame.module.main.view;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.models.Category;
import com.dalrirel.higherlowergame.models.Question;
import com.dalrirel.higherlowergame.module.category.view.CategoryActivity;
import com.dalrirel.higherlowergame.module.game.view.GameActivity;
import com.dalrirel.higherlowergame.module.main.presenter.MainPresenter;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.BaseActivity;
import com.dalrirel.higherlowergame.shared.BillingHelper;
import com.dalrirel.higherlowergame.shared.PayloadHelper;
import com.dalrirel.higherlowergame.shared.callback.QuestionsCallback;
import com.dalrirel.higherlowergame.shared.views.GameButton;
import com.dalrirel.higherlowergame.shared.views.GameTextView;
import com.dalrirel.higherlowergame.shared.views.PlayButton;
import com.dalrirel.higherlowergame.shared.views.CategoryView;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.g;
import com.google.android.gms.games.c.m;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements MainPresenter.MainView, GoogleApiClient.b {

    /**
     * Request code for the ad-free buy intent; onActivityResult routes only this code to
     * handlePurchaseResult.
     */
    private static final int ADS_FREE_REQUEST = 1001;
    @Inject
    MainPresenter presenter;
    LinearLayout purchasedContainer;
    LinearLayout categoriesContainer;
    GameButton removeAdsButton;
    GameTextView purchasableHeadingView;
    GameTextView purchasableDescriptionView;
    /**
     * Filled only by showCategories with the views placed in the purchased container;
     * syncLeaderboards iterates this list, so it covers only categories already shown.
     */
    ArrayList<CategoryView> purchasedViews = new ArrayList<>();
    /**
     * Read from SharedPreferences in onCreate and set to true after a verified purchase;
     * setupRemoveAdsButton reads it once to decide whether the button is shown.
     */
    private boolean adFreePurchased;
    private BillingHelper billing;
    /**
     * Used as the Context when building each CategoryView in showCategories.
     */
    private MainActivity activity = this;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, since the next lines dereference the injected presenter.
        AndroidApplication.getInstance().getComponent().inject(this);
        setContentView(R.layout.activity_main);
        analytics = FirebaseAnalytics.getInstance(this);
        presenter.attachView(this);
        billing = AndroidApplication.getInstance().getBillingHelper();
        // Needs billing assigned on the line above; it only stores a payload when billing is
        // available.
        initPurchases();
        // Must run before setupRemoveAdsButton, which hides the button when this flag is true.
        adFreePurchased = loadAdFreeState();

        this.purchasedContainer = (LinearLayout) findViewById(R.id.purchased_categories);
        this.categoriesContainer = (LinearLayout) findViewById(R.id.categories);
        this.purchasableHeadingView = (GameTextView) findViewById(R.id.purchasable_categories_heading_textview);
        this.purchasableDescriptionView = (GameTextView) findViewById(R.id.purchasable_categories_description_textview);

        // The container and heading views are looked up first because showCategories writes into
        // them.
        presenter.loadCategories();

        setupRemoveAdsButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getGoogleApiClient().connect(); //login to Google
    }

    @Override
    public void a(Bundle connectionHint) {
        super.a(connectionHint);
        // syncLeaderboards walks purchasedViews, so if this runs before showCategories has filled
        // the list, no category is synced.
        syncLeaderboards();
    }

    @Override
    public void showCategories(final ArrayList<Category> categories) {
        // One params object is built and shared by every view added in the loop.
        LinearLayout.LayoutParams categoryLayoutParams = createCategoryLayoutParams();

        // Both containers are cleared so that a reload after onActivityResult does not duplicate
        // rows.
        purchasedContainer.removeAllViews();
        categoriesContainer.removeAllViews();

        for (final Category category : categories) {
            CategoryView categoryView = new CategoryView(activity);

            // Prices from billing override the category's own values only when billing is
            // available and returns a non-null price.
            if (billing.isAvailable()) {
                String price = billing.getPrice(category.getPurchaseId());
                if (price != null)
                    category.setPrice(price);
                String bundlePrice = billing.getPrice(category.getBundlePurchaseId());
                if (bundlePrice != null)
                    category.setBundlePrice(bundlePrice);
            }

            categoryView.setCategory(category);

            if (category.getIsPurchased()) {
                // A purchased category with id "offer" becomes a bundle offer. It is shown only
                // while some other category is still unpurchased and its end date has not passed.
                // Otherwise it is skipped entirely.
                if (category.getCategoryId().equals("offer")) {
                    if (hasUnpurchasedCategory(categories) && isOfferActive(category.getOfferEnd())) {
                        categoryView.showOffer();
                        final GameButton playGameButton = (GameButton) categoryView.findViewById(R.id.play_game_button);
                        playGameButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchPurchase(category.getBundlePurchaseId());
                            }
                        });
                    } else
                        continue;
                } else
                    bindCategoryView(categoryView, category);

                //never display offers that are past their end date for purchasing
                if (isOfferActive(category.getOfferEnd())) {
                    purchasedContainer.addView(categoryView, categoryLayoutParams);
                    purchasedViews.add(categoryView); //keep purchased views to update them later for sync
                }
            } else {
                if (!AndroidApplication.isPurchasingDisabled()) {
                    GameButton playGameButton = (GameButton) categoryView.findViewById(R.id.play_game_button);
                    playGameButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCategory(category);
                        }
                    });
                    categoriesContainer.addView(categoryView, categoryLayoutParams);
                }
            }
        }

        // An empty purchasable list swaps in the "all purchased" texts. This also happens when
        // purchasing is disabled, because nothing is then added to this container.
        if (categoriesContainer.getChildCount() == 0) {
            purchasableHeadingView.setText(getString(R.string.all_cats_purchased_heading));
            purchasableDescriptionView.setText(getString(R.string.all_cats_purchased_description));
        }
    }

    /**
     * A failed purchase start is reported through the base class error dialog instead of
     * propagating.
     */
    private void launchPurchase(String purchaseId) {
        try {
            startPurchase(purchaseId);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            e.printStackTrace();
            super.showPurchaseError();
        }
    }

    /**
     * A null end date means the offer never expires. Otherwise the offer is active until the
     * current time reaches offerEnd. For example, an end at noon gives true at 11:59 and false
     * from noon on.
     */
    private boolean isOfferActive(Date offerEnd) {
        return offerEnd == null || new Date().before(offerEnd);

    }

    /**
     * Returns on the first unpurchased category; an empty list gives false, which hides the offer.
     */
    private boolean hasUnpurchasedCategory(ArrayList<Category> categories) {
        for (Category category : categories)
            if (!category.getIsPurchased())
                return true;

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADS_FREE_REQUEST) {
            if (resultCode == RESULT_OK) {
                handlePurchaseResult(data);
            } else if (resultCode == RESULT_CANCELED) {
                Answers.getInstance().logCustom(new CustomEvent("Ad free purchase cancelled"));
            }
        } else if (requestCode == 801 || requestCode == 1002) {
            if (resultCode == RESULT_OK)
                presenter.loadCategories();
        }
    }


    private void initPurchases() {
        if (billing.isAvailable()) {
            String sku = getString(R.string.ad_free_sku);
            // The payload is generated from the ad-free SKU and stored in billing. The same
            // generated value is later the developer payload and the preferences key for the
            // ad-free flag.
            String payload = PayloadHelper.generatePayload(sku);
            billing.storePayload(sku, payload);
        }
    }

    private void openCategory(Category category) {
        Intent intent = new Intent(this, CategoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("CATEGORY", category);
        intent.putExtras(bundle);
        // Started for a result so that onActivityResult can reload categories when this screen
        // returns RESULT_OK.
        this.startActivityForResult(intent, 801);
    }

    private LinearLayout.LayoutParams createCategoryLayoutParams() {
        LinearLayout.LayoutParams categoryLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Adds a 15dp bottom gap, converted to pixels by the screen density and truncated by the
        // int cast. For example, density 1.5 gives 22.5, which becomes 22 px.
        categoryLayoutParams
                .setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
        return categoryLayoutParams;
    }

    private void setupRemoveAdsButton() {
        removeAdsButton = (GameButton) findViewById(R.id.remove_ads);
        // The click listener is attached only while ads are not yet removed and purchasing is
        // enabled; in every other case the button is hidden.
        if (!adFreePurchased && !AndroidApplication.isPurchasingDisabled())
            removeAdsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Answers.getInstance().logCustom(new CustomEvent("Ad free clicked"));
                    try {
                        startAdFreePurchase();
                    } catch (RemoteException | IntentSender.SendIntentException e) {
                        // A failure to start the purchase is only printed; the user sees no
                        // message, unlike launchPurchase.
                        e.printStackTrace();
                    }
                }
            });
        else
            removeAdsButton.setVisibility(View.GONE);
    }

    private boolean loadAdFreeState() {
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), MODE_PRIVATE);
        // The key is the payload generated from the ad-free SKU, the same key handlePurchaseResult
        // writes. A missing key defaults to not purchased.
        return sharedPref.getBoolean(PayloadHelper.generatePayload(getString(R.string.ad_free_sku)), false);
    }

    private void startAdFreePurchase() throws RemoteException, IntentSender.SendIntentException {
        // Despite its name, this holds the generated payload, which is passed as the developer
        // payload of the buy intent.
        String sku = PayloadHelper.generatePayload(getString(R.string.ad_free_sku));
        Bundle bundle = billing.getService().getBuyIntent(3, getPackageName(), getString(R.string.ad_free_sku), "inapp", sku);

        // The purchase screen is launched only when the returned bundle's response code is 0; any
        // other code silently does nothing.
        if (bundle.getInt("RESPONSE_CODE") == 0) {
            PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
            startIntentSenderForResult(pendingIntent.getIntentSender(), ADS_FREE_REQUEST, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        }
    }


    private void handlePurchaseResult(Intent data) {
        String payload = data.getStringExtra("INAPP_PURCHASE_DATA");
        String responseDeveloperPayload = null;

        try {
            // The purchase data is a JSON string. If it cannot be parsed, the payload stays null
            // and the check below rejects the purchase.
            responseDeveloperPayload = new JSONObject(payload).get("developerPayload").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String expectedPayload = PayloadHelper.generatePayload(getString(R.string.ad_free_sku));
        // The returned developer payload must equal a freshly generated one for the ad-free SKU.
        // Only then is the flag persisted, the button hidden and the field updated.
        if (responseDeveloperPayload != null && responseDeveloperPayload.equals(expectedPayload)) {
            Answers.getInstance().logCustom(new CustomEvent("Ad free purchased"));
            SharedPreferences sharedPref = getSharedPreferences(
                    getString(R.string.preference_file_key), MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(expectedPayload, true);
            editor.apply();
            removeAdsButton.setVisibility(View.GONE);
            removeAdsButton.invalidate();
            adFreePurchased = true;
        }
    }

    private void syncLeaderboards() {
        initHighScoreSync();

        // Read once, so every purchased category is submitted before the flag is set.
        final SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        // The flag is read once, so every purchased category is submitted before the flag is set.
        boolean highScoreSynced = preferences.getBoolean(getString(R.string.synced_high_score), false);
        for (final CategoryView categoryView : purchasedViews) {
            // Each category's local score is stored under its leaderboard id, defaulting to 0 when
            // absent.
            int score = preferences.getInt(categoryView.category.getLeaderboardId(), 0);

            categoryView.setScore(score);

            View leaderboardButton = categoryView.findViewById(R.id.leaderboard_button);
            leaderboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The leaderboard button starts its intent with request code 800, which
                    // onActivityResult does not handle.
                    startActivityForResult(com.google.android.gms.games.b.j.a(getGoogleApiClient(),
                            categoryView.category.getLeaderboardId()), 800);
                }
            });

            if (!highScoreSynced) {
                GoogleApiClient googleApiClient = getGoogleApiClient();
                if (googleApiClient != null && googleApiClient.b()) {
                    // Offer rows are excluded from every leaderboard call here and in
                    // syncHighScore.
                    if (!categoryView.category.getCategoryId().equals("offer")) {
                        com.google.android.gms.games.b.j.a(googleApiClient, categoryView.category.getLeaderboardId(), score);

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(getString(R.string.synced_high_score), true);
                        editor.apply();
                    }
                }
            }
            // Runs for every purchased view whether or not the sync flag was set.
            syncHighScore(categoryView.category);
        }
    }

    /**
     * Seeds the value under leaderboard_high_score_id from the stored high score only when that
     * key is absent, where the default -1 applies. For example, a high score of 12 with nothing
     * saved writes 12, while an existing saved 0 is left alone.
     */
    private void initHighScoreSync() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        int score = preferences.getInt(getString(R.string.pref_key_high_score), 0);
        int savedHighScore = preferences.getInt(getString(R.string.leaderboard_high_score_id), -1);
        if (savedHighScore < 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(getString(R.string.leaderboard_high_score_id), score);
            editor.apply();
        }
    }

    private void syncHighScore(final Category category) {
        GoogleApiClient googleApiClient = getGoogleApiClient();
        final SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        // The local score is captured before the asynchronous request, and the callback compares
        // against this snapshot rather than a later stored value.
        final int localScore = preferences.getInt(category.getLeaderboardId(), 0);

        if (googleApiClient != null && googleApiClient.b()) {
            if (!category.getCategoryId().equals("offer")) {
                // keep the higher of the local and the leaderboard score
                com.google.android.gms.games.b.j.b(googleApiClient, category.getLeaderboardId(), 2, 0)
                        .a(new g<m.b>() {
                            @Override
                            public void a(m.b leaderboardScores) {
                                //get leaderboard score
                                if (leaderboardScores.c() != null) {
                                    long leaderboardScore = leaderboardScores.c().e();
                                    if (leaderboardScore > localScore) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        // The narrowing cast keeps only the low 32 bits of the
                                        // long leaderboard score.
                                        editor.putInt(category.getLeaderboardId(), (int) leaderboardScore);
                                        editor.apply();
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Logs a SELECT_CONTENT analytics event, then passes the category under the same "CATEGORY"
     * key that openCategory uses.
     */
    private void startGame(Category category) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "play_game");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Play Game");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("CATEGORY", category);
        startActivity(intent);
    }

    private void bindCategoryView(final CategoryView categoryView, final Category category) {
        // The play button stays disabled, with loading text and no icon, until the presenter's
        // callback delivers questions.
        final PlayButton playButton = (PlayButton) categoryView.findViewById(R.id.play_game_button);
        playButton.setEnabled(false);
        playButton.setText(getString(R.string.play_game_loading));
        playButton.setCompoundDrawables(null, null, null, null);
        presenter.loadQuestions(category.getCategoryId(),
                new QuestionsCallback() {
                    @Override
                    public void onQuestionsLoaded(List<Question> questions) {
                        playButton.setText(getString(R.string.play));
                        playButton.setEnabled(true);
                        // Picks the icon that matches the button's current focus, so a focused
                        // button does not show the default icon.
                        if (playButton.isFocused())
                            playButton.showFocusedIcon();
                        else
                            playButton.showDefaultIcon();

                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startGame(category);
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        // On error only a dialog is shown, and the button keeps its disabled
                        // loading state.
                        showErrorDialog(
                                getString(R.string.question_retrieval_error),
                                getString(R.string.question_retrieval_message));
                    }
                });
    }
}
