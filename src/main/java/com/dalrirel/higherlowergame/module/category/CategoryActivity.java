/*
 * Screen for buying one premium pack, either alone or as part of a bundle. onCreate loads the pack
 * named by the PACK_ID extra and fills the view, and each buy button hands a purchase id to the
 * provider with this activity as the callback. The provider answers through onPurchaseInitiated,
 * whose IntentSender is launched with request code 1002. onActivityResult then parses the returned
 * purchase JSON into onPurchaseCompleted. That method and onAlreadyPurchased both end in
 * storeProductPurchased, which marks packs owned and closes the screen.
 */
package com.dalrirel.higherlowergame.module.category;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.higherlowergame.IGetQuestionPacks;
import com.dalrirel.higherlowergame.PremiumPack;
import com.dalrirel.higherlowergame.QuestionPack;
import com.dalrirel.higherlowergame.QuestionPackRepository;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.purchasing.ICompletePurchaseFromIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.IHandleProductPriceFromIapProvider;
import com.dalrirel.higherlowergame.shared.purchasing.IPurchaseFromIapProvider;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CategoryActivity extends AppCompatActivity implements ICompletePurchaseFromIapProvider {

    private IGetQuestionPacks packRepository;
    private PremiumPack questionPack;
    private IPurchaseFromIapProvider purchaseProvider;
    /**
     * Ties the IntentSender launched in onPurchaseInitiated to the matching branch in
     * onActivityResult.
     */
    private static final int INTENT_PURCHASE = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // A new pack repository over SharedPreferences storage; storeProductPurchased writes owned
        // packs through it.
        SharedPreferencesStore sharedPreferencesStore = new SharedPreferencesStore();
        this.packRepository = new QuestionPackRepository(sharedPreferencesStore);

        String packId = getIntent().getStringExtra("PACK_ID");
        // The cast requires the id to belong to a PremiumPack; any other pack type throws
        // ClassCastException here.
        this.questionPack = (PremiumPack) packRepository.getPackById(packId);

        this.purchaseProvider = AndroidApplication.getInstance().getRemoteProductProvider();

        bindCategoryDataToView(this.questionPack);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void buyBundleButtonTapped() {
        startPurchaseForProduct(this.questionPack.bundlePurchaseId);
    }

    public void buyCategoryButtonTapped() {
        startPurchaseForProduct(this.questionPack.purchaseId);
    }

    private void bindCategoryDataToView(QuestionPack questionPack) {

        View view = findViewById(R.id.bundleView);
        // setClipToOutline exists only from API 21, so older devices draw the bundle view
        // unclipped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setClipToOutline(true);
        }

        ImageView imageView = findViewById(R.id.category_background);
        // Resolves the drawable by the pack's imageName at runtime, so imageName must match a
        // drawable resource in this package; getIdentifier returns 0 when it does not.
        Drawable background = ResourcesCompat.getDrawable(getResources(),
                getResources().getIdentifier(questionPack.imageName, "drawable", getPackageName()), null);
        imageView.setImageDrawable(background);

        final TextView categoryNameLabel = findViewById(R.id.categoryNameLabel);
        final TextView categoryDescriptionLabel = findViewById(R.id.categoryDescriptionLabel);

        categoryNameLabel.setText(questionPack.name);
        categoryDescriptionLabel.setText(questionPack.description);

        final Button categoryPriceButton = findViewById(R.id.categoryPriceButton);
        final Button bundlePriceButton = findViewById(R.id.bundlePriceButton);

        // Fallback text shown until a price callback replaces it, and kept if the price request
        // throws.
        categoryPriceButton.setText(R.string.cat_detail_buy_category_button_fallback);
        bundlePriceButton.setText(R.string.cat_detail_buy_category_button_fallback);

        categoryPriceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                buyCategoryButtonTapped();
            }
        });

        bundlePriceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                buyBundleButtonTapped();
            }
        });

        try {
            // The callback may receive null, in which case the button reads "Buy". The yellow span
            // runs from index 3 to the end of the text, so the first three characters keep the
            // default colour.
            purchaseProvider.getProductPrice(questionPack.purchaseId, new IHandleProductPriceFromIapProvider() {
                @Override
                public void handle(String price) {
                    String action = "Buy";
                    if (price != null){
                        action = getString(R.string.cat_detail_buy_category_button, price);
                    }
                    SpannableString spannable = new SpannableString(action);
                    spannable.setSpan(new ForegroundColorSpan(Color.YELLOW), 3, action.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    categoryPriceButton.setText(spannable, TextView.BufferType.SPANNABLE);
                }
            });

            // Same handling for the bundle's purchase id, writing to the bundle button instead.
            purchaseProvider.getProductPrice(questionPack.bundlePurchaseId, new IHandleProductPriceFromIapProvider() {
                @Override
                public void handle(String price) {
                    String action = "Buy";
                    if (price != null){
                        action = getString(R.string.cat_detail_buy_category_button, price);
                    }
                    SpannableString spannable = new SpannableString(action);
                    spannable.setSpan(new ForegroundColorSpan(Color.YELLOW), 3, action.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bundlePriceButton.setText(spannable, TextView.BufferType.SPANNABLE);
                }
            });
        } catch (Exception exception) {
            // Exceptions from either price request land here and are only logged, so any button
            // not yet updated keeps its fallback text.
            Crashlytics.log(Log.ERROR, "PURCHASES", "Couldn't start " + questionPack.purchaseId + " purchase. Here's the exception: " + exception.getLocalizedMessage());
        }
    }

    /**
     * Takes a product id from the pack, for either the single pack or the bundle. Exceptions
     * thrown by startPurchase itself show the generic error dialog; every later outcome arrives
     * through the callbacks on this activity.
     */
    private void startPurchaseForProduct(String packId) {
        try{
            purchaseProvider.startPurchase(packId, this);
        } catch (Exception exception) {
            showPurchaseErrorDialog();
        }
    }

    private void showPurchaseErrorDialog() {
        showErrorDialog(getString(R.string.error), getString(R.string.general_iap_error));
    }

    private void showErrorDialog(String title, String message) {
        // Uses the platform Material alert theme from API 21 and the support default below that.
        // The OK button has no listener, so tapping it only dismisses the dialog.
        AlertDialog.Builder dialogBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title)
                .setMessage(message);
        dialogBuilder.setPositiveButton(R.string.ok, null);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored here.
        if (requestCode == INTENT_PURCHASE){
            if (resultCode == RESULT_OK){
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                JSONObject jsonPurchase;

                try {
                    jsonPurchase = new JSONObject(purchaseData);
                    // developerPayload is passed on as the token and productId as the key, so
                    // storeProductPurchased decides from productId whether a bundle was bought.
                    String payload = jsonPurchase.get("developerPayload").toString();
                    String key = jsonPurchase.getString("productId");
                    onPurchaseCompleted(key, payload);
                } catch (JSONException e) {
                    // Missing or malformed purchase JSON shows the generic error dialog and stores
                    // nothing.
                    showPurchaseErrorDialog();
                }
            } else if (resultCode == RESULT_CANCELED){
                // A cancelled purchase is logged as an analytics event and then shown through the
                // shared error dialog layout with cancellation texts.
                logPurchaseEvent("purchased cancelled");
                showPurchaseCancelledDialog();
            } else {
                showPurchaseErrorDialog();
            }
        }
    }

    private void showPurchaseCancelledDialog(){
        String title = getString(R.string.iap_cancelled_title);
        String message = getString(R.string.iap_cancelled_message);
        showErrorDialog(title, message);
    }

    private void logPurchaseEvent(String eventName){
        CustomEvent event = new CustomEvent(eventName);
        Answers.getInstance().logCustom(event);
    }

    @Override
    public void onPurchaseInitiated(String key, IntentSender pendingIntent) {
        try {
            // Launching with INTENT_PURCHASE routes the outcome into onActivityResult; the empty
            // fill-in Intent and zero flags leave the pending intent as given.
            this.startIntentSenderForResult(pendingIntent, INTENT_PURCHASE, new Intent(), 0,0,0);
        } catch (IntentSender.SendIntentException ex) {
            Crashlytics.log(Log.ERROR, "PURCHASES", "Couldn't start purchase for pack. Here's the exception: " + ex.getLocalizedMessage());
            showPurchaseErrorDialog();
        }
    }

    @Override
    public void onPurchaseFailed() {
        showPurchaseErrorDialog();
    }

    @Override
    public void onAlreadyPurchased(String key, String token) {
        Toast.makeText(this, getString(R.string.item_owned_toast), Toast.LENGTH_LONG).show();
        storeProductPurchased(key);
    }

    @Override
    public void onPurchaseCompleted(String key, String token) {
        storeProductPurchased(key);
    }

    /**
     * Keys containing "bundle" mark every pack that shares that bundle purchase id as owned; any
     * other key marks only the pack this screen shows, whatever the key is. Example: a bundle key
     * matching three packs stores three owned flags. The screen finishes in both cases.
     */
    private void storeProductPurchased(String key) {
        logPurchaseEvent("Category purchased " + key);

        if(key.contains("bundle")){
            List<QuestionPack> packsForCategory = packRepository.getPacksByBundlePurchaseId(key);
            for(QuestionPack pack : packsForCategory){
                packRepository.storePackOwned(pack.id);
            }
        } else {
            packRepository.storePackOwned(this.questionPack.id);
        }

        this.finish();
    }
}
