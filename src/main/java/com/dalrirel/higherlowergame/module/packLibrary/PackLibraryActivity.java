/*
 * Screen that lists owned, premium and unowned packs in three grids, shows the current challenge,
 * and offers ad removal, bug reporting and a one-time welcome popup. onCreate builds the
 * repositories and the presenter, whose constructor immediately calls back into the IDisplayPacks
 * methods to fill the grids. activitySetup runs from both onCreate and onResume, so the buttons,
 * popup and purchase process are rebuilt each time the screen comes to the front. Purchase results
 * come back through onActivityResult and are handed to the current AdRemovalPurchaseProcess.
 */
package com.dalrirel.higherlowergame.module.packLibrary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrirel.higherlowergame.IPersistToStorage;
import com.dalrirel.higherlowergame.QuestionPackRepository;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.challenges.ChallengeGroup;
import com.dalrirel.higherlowergame.challenges.ChallengeRepository;
import com.dalrirel.higherlowergame.module.game.AdDialogOptionHandler;
import com.dalrirel.higherlowergame.module.game.AdDialogOptions;
import com.dalrirel.higherlowergame.module.packDetails.PackDetailsActivity;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.purchasing.AdRemovalPurchaseProcess;
import com.dalrirel.higherlowergame.shared.purchasing.IHandleAdRemovedPurchased;
import com.dalrirel.higherlowergame.shared.purchasing.IPurchaseFromIapProvider;
import com.dalrirel.higherlowergame.shared.security.EncryptionManager;
import com.dalrirel.higherlowergame.shared.storage.PackageStore;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;
import com.dalrirel.higherlowergame.shared.views.ChallengePanel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PackLibraryActivity extends AppCompatActivity implements IDisplayPacks {

    public PackLibraryPresenter presenter;
    /**
     * Holds this activity so anonymous listeners can use it as the Intent context.
     */
    private PackLibraryActivity context;
    private PopupWindow welcomePopup;
    /**
     * Replaced on every activitySetup. The remove-ads click handler and onActivityResult read this
     * field when they run, so they always use the latest instance.
     */
    private AdRemovalPurchaseProcess adRemovalPurchaseProcess;
    private View removeAdsButton;
    private IPurchaseFromIapProvider productProvider;
    private IPersistToStorage diskStorage;
    private AdDialogOptions adDialogOptions;

    /**
     * Request code matched in onActivityResult. Results carrying any other code are ignored.
     */
    private static final int INTENT_PURCHASE = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before the presenter is built, because the presenter's constructor calls the
        // display methods, which look up views by id in this layout.
        setContentView(R.layout.activity_pack_library);

        AndroidApplication.getInstance().adFrequencyTimer.clear();

        productProvider = AndroidApplication.getInstance().getRemoteProductProvider();
        diskStorage = new SharedPreferencesStore();

        PackageStore packageStore = new PackageStore();
        ChallengeRepository challengeRepository = new ChallengeRepository(diskStorage, packageStore);
        QuestionPackRepository questionPackRepository = new QuestionPackRepository(diskStorage);
        ChallengeGroup challengeService = new ChallengeGroup(challengeRepository);

        // Building the presenter is what loads the packs and the challenge into the screen. No
        // separate call is needed.
        presenter = new PackLibraryPresenter(this, questionPackRepository, challengeService);

        activitySetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs setup again on every resume, so the ad button and welcome popup reflect the latest
        // stored flags.
        activitySetup();
    }

    private void activitySetup() {
        configureAdRemovalButton();
        configureReportBugButton();
        configureWelcomePopup();

        // The popup keeps appearing on each setup until its close button stores the seen flag.
        if(!userHasSeenWelcomePopup()) {
            showWelcomePopup(findViewById(R.id.main_root));
        }

        adDialogOptions = new AdDialogOptionHandler(diskStorage);

        // When a purchase completes, the callback hides the remove-ads button through
        // removeAdButton.
        adRemovalPurchaseProcess = new AdRemovalPurchaseProcess(productProvider, this, new IHandleAdRemovedPurchased() {
            @Override
            public void onPurchaseCompleted() {
                removeAdButton();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so views inflated by this activity
        // get that library's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void displayOwnedPacks(List<PackCard> packCards, Boolean showTeaserCard) {
        PackGridView gridView = findViewById(R.id.owned_packs);
        // Uses the owned-pack adapter so the teaser tile can be appended after the owned packs.
        gridView.setAdapter(new OwnedPackCardAdapter(this, packCards, showTeaserCard));
        setPackGridViewItemClickListener(gridView);
    }

    public void displayUnownedPacks(List<PackCard> packCards) {
        displayPackByType(packCards, R.id.unowned_packs);
    }

    public void displayPremiumPacks(List<PackCard> packCards) {
        displayPackByType(packCards, R.id.premium_packs);
    }

    public void displayCurrentChallenge(String challengeDescription)
    {
        ChallengePanel challengePanel = findViewById(R.id.challenge_panel);
        challengePanel.setCurrentChallenge(challengeDescription);
    }

    public void updateUnownedPacksText() {
        TextView unownedPacksText = findViewById(R.id.pack_library_unowned_packs_title);
        // Swaps the section title for its empty-state string. The presenter calls this only when
        // there are no unowned packs.
        unownedPacksText.setText(R.string.unowned_packs_title_empty);
    }

    public void updatePremiumPacksText() {
        TextView premiumPacksText = findViewById(R.id.pack_library_premium_packs_title);
        premiumPacksText.setText(R.string.all_cats_purchased_heading);
    }

    private void displayPackByType(List<PackCard> packCards, int resourceId) {
        GridView gridView = findViewById(resourceId);
        // Premium and unowned grids use the plain adapter, so they have no teaser tile and every
        // position maps to a real PackCard.
        gridView.setAdapter(new PackCardAdapter(this, packCards));
        setPackGridViewItemClickListener(gridView);
    }

    private void setPackGridViewItemClickListener(GridView gridView) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The teaser tile has no pack behind it, and its item is only a placeholder, so
                // clicks on it do nothing.
                if ( view instanceof PackTeaserCardView) {
                    return;
                }
                PackCard packCard = (PackCard) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, PackDetailsActivity.class);
                // The clicked pack's id travels to the details screen under the "PACK_ID" extra.
                intent.putExtra("PACK_ID", packCard.packId);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the purchase flag from the app's preference file. The key is the ad-free SKU string
     * run through EncryptionManager.encryptData, so it must match the key the purchase flow
     * writes. A missing key counts as not purchased.
     */
    private boolean userHasPurchasedAdRemoval() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String key = getString(R.string.ad_free_sku);

        String encryptedKey = EncryptionManager.encryptData(key);

        return sharedPref.getBoolean(encryptedKey, false);
    }

    private void configureReportBugButton() {
        View reportBugButton = findViewById(R.id.report_bug_button);

        // On devices for which AndroidApplication's device check returns true, the bug button is
        // hidden and gets no listener.
        if(AndroidApplication.isAmazonFireDevice()) {
            reportBugButton.setVisibility(View.GONE);
        } else {
            reportBugButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String toEmail = "support@studio.example";
                    String subject = "Report a bug";
                    // The subject is URI-encoded inside the mailto link so spaces survive.
                    // ACTION_SENDTO with mailto data limits the handlers to email apps.
                    String mailto = "mailto:" + toEmail +
                            "?subject=" + Uri.encode(subject);

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse(mailto));
                    String bodyHtml = buildBugReportBodyText();
                    emailIntent.putExtra(Intent.EXTRA_TEXT, bodyHtml);

                    // When no app can handle the email intent, a dialog is shown instead of the
                    // app crashing.
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException ex) {
                        showErrorDialog("No app found", "There are no installed apps that can handle this feature");
                    }
                }
            });
        }
    }

    /**
     * Builds a plain-text body of device model and manufacturer, separated by a newline.
     */
    private String buildBugReportBodyText() {
        StringBuilder bodyHtml = new StringBuilder();
        bodyHtml.append("Device model: " + Build.MODEL);
        bodyHtml.append("\nDevice name: " + Build.MANUFACTURER);
        return bodyHtml.toString();
    }

    private void configureAdRemovalButton() {
        removeAdsButton = findViewById(R.id.remove_ads);
        // Hidden first, so a button shown on an earlier setup is hidden again once the purchase
        // flag is set or the device check applies.
        removeAdsButton.setVisibility(View.GONE);

        // if the user has already purchased ad removal don't show the remove ads button
        if (userHasPurchasedAdRemoval() || AndroidApplication.isAmazonFireDevice()) {
            return;
        }

        removeAdsButton.setVisibility(View.VISIBLE);
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the purchase through whichever purchase process the latest activitySetup
                // created.
                adRemovalPurchaseProcess.purchase();
            }
        });
    }

    /**
     * Builds the popup at the full display width and height, measured from the default display.
     */
    private void configureWelcomePopup() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = null;
        if (inflater != null) {
            popupView = inflater.inflate(R.layout.welcome_popover, null, false);
        }

        welcomePopup = new PopupWindow(popupView, size.x, size.y, true);
        // Focusable and outside-touchable, with a background drawable, so taps outside the content
        // can dismiss the popup. Only the close button stores the seen flag, so dismissing by an
        // outside tap leaves it unset and the popup returns on the next setup.
        welcomePopup.setFocusable(true);
        welcomePopup.setOutsideTouchable(true);
        welcomePopup.setBackgroundDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.semi_transparent_fadeout, null));
        View closeButton = welcomePopup.getContentView().findViewById(R.id.welcome_close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserHasSeenWelcomePopup();
                welcomePopup.dismiss();
            }
        });
    }

    private void showWelcomePopup(final View v) {
        // The 200 ms delay lets the activity's window attach before the popup is shown against it.
        // Any exception from showing is logged instead of crashing the screen.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    welcomePopup.showAtLocation(v, Gravity.BOTTOM, 100, 150);
                } catch (Exception ex) {
                    Log.e("UI Error", ex.getLocalizedMessage());
                }
            }
        }, 200L);
    }

    private boolean userHasSeenWelcomePopup() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Defaults to false, so the popup is shown until this flag has been written.
        return sharedPref.getBoolean("packs_first_use_seen", false);
    }

    private void setUserHasSeenWelcomePopup() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("packs_first_use_seen", true);
        // apply writes the flag in the background without blocking the click handler.
        editor.apply();
    }

    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = null;
        // Uses the Material alert theme on Lollipop and newer, and the builder's default theme on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(title)
                .setMessage(message);
        // The OK button has no listener, so tapping it only dismisses the dialog.
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the purchase request code are handled. Other request codes fall through
        // with no action.
        if (requestCode == INTENT_PURCHASE) {
            if (resultCode == Activity.RESULT_OK) { // success
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA"); // the purchase information
                try {
                    // Reads the product id and developer payload from the returned purchase JSON.
                    // Any JSON parsing error shows the purchase error dialog.
                    JSONObject purchase = new JSONObject(purchaseData);
                    String tempDP = purchase.get("developerPayload").toString();
                    String sku = purchase.getString("productId");

                    adRemovalPurchaseProcess.onPurchaseCompleted(sku, tempDP);

                } catch (JSONException ex) {
                    adRemovalPurchaseProcess.showPurchaseErrorDialog();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) { // purchase cancelled
                // A cancelled purchase logs an event first, then shows the cancelled dialog.
                adRemovalPurchaseProcess.logCustomEvent();
                adRemovalPurchaseProcess.showPurchaseCancelledDialog();
            } else {
                // Any result code other than OK or cancelled is treated as a failed purchase.
                adRemovalPurchaseProcess.showPurchaseErrorDialog();
            }
        }
    }

    public void removeAdButton() {
        // Hides the button after 100 ms through a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                removeAdsButton.setVisibility(View.GONE);
            }
        }, 100L);
    }
}
