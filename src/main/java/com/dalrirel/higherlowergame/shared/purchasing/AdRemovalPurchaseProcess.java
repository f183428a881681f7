/*
 * Drives a purchase of the ad-free product. It asks a product provider to start buying the SKU
 * taken from resources, then receives the provider's callbacks as an
 * ICompletePurchaseFromIapProvider. When the provider hands back an IntentSender, the purchase
 * screen is launched on the context, which must be an Activity. A completed or already-owned
 * purchase stores a true flag under the encrypted SKU in private shared preferences, then notifies
 * the IHandleAdRemovedPurchased listener. Failures show an alert dialog, and analytics events are
 * logged along the way.
 */
package com.dalrirel.higherlowergame.shared.purchasing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.shared.security.EncryptionManager;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class AdRemovalPurchaseProcess implements ICompletePurchaseFromIapProvider {

    private IPurchaseFromIapProvider productProvider;
    private Context context;
    private IHandleAdRemovedPurchased adRemovedPurchased;

    /**
     * Request code sent with the purchase intent, so the Activity can recognise the result it gets
     * back.
     */
    private static final int INTENT_PURCHASE = 1002;

    public AdRemovalPurchaseProcess(IPurchaseFromIapProvider productProvider, final Context context, IHandleAdRemovedPurchased adRemovedPurchased) {
        this.productProvider = productProvider;
        this.context = context;
        this.adRemovedPurchased = adRemovedPurchased;
    }

    public void purchase(){

        Answers.getInstance().logCustom(new CustomEvent("Ad free clicked"));

        // Any exception from the provider is logged and becomes the generic error dialog instead
        // of propagating to the caller.
        try {
            productProvider.startPurchase(context.getString(R.string.ad_free_sku), this);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "PURCHASES", "Couldn't start ad removal purchase. Here's the exception: " + e.getLocalizedMessage());
            showPurchaseErrorDialog();
        }
    }

    @Override
    public void onPurchaseInitiated(String sku, IntentSender intentSender) {
        // The stored context is cast here, so this class must be built with an Activity. Zero flag
        // masks and values leave the empty fill-in Intent without effect.
        try {
            ((Activity)context).startIntentSenderForResult(intentSender, INTENT_PURCHASE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Crashlytics.log(Log.ERROR, "PURCHASES", "Couldn't start purchase for SKU: " + sku + ". Here's the exception: " + e.getLocalizedMessage());
            showPurchaseErrorDialog();
        }
    }

    @Override
    public void onPurchaseFailed() {
        // A provider-reported failure uses the cancelled title and message, the same text as
        // showPurchaseCancelledDialog.
        showErrorDialog(context.getString(R.string.iap_cancelled_title), context.getString(R.string.iap_cancelled_message));
    }

    @Override
    public void onAlreadyPurchased(String sku, String responseData) {
        // After the toast, an already-owned product is handled like a new purchase: the flag is
        // stored and the listener notified.
        Toast.makeText(context, context.getString(R.string.item_owned_toast), Toast.LENGTH_LONG).show();
        storeProductPurchased(sku, responseData);
        adRemovedPurchased.onPurchaseCompleted();
    }

    @Override
    public void onPurchaseCompleted(String sku, String successMessage) {
        // Storing happens before notifying, so the listener can read the preference straight away.
        storeProductPurchased(sku, successMessage);
        adRemovedPurchased.onPurchaseCompleted();
    }

    public void logCustomEvent(){
        Answers.getInstance().logCustom(new CustomEvent("Purchase cancelled"));
    }

    public void showPurchaseCancelledDialog(){
        showErrorDialog(context.getString(R.string.iap_cancelled_title), context.getString(R.string.iap_cancelled_message));
    }

    public void showPurchaseErrorDialog(){
        showErrorDialog(context.getString(R.string.error), context.getString(R.string.general_iap_error));
    }

    private void showErrorDialog(String dialogTitle, String dialogMessage) {
        AlertDialog.Builder builder;
        // From Lollipop on, the platform Material alert theme is used; older devices get the
        // builder's default theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        }
        else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle(dialogTitle).setMessage(dialogMessage);
        // A null listener means the OK button just dismisses the dialog.
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    private void storeProductPurchased(String sku, String successMessage) {
        // Logged on both the completed and already-owned paths, so this event also counts products
        // that were already owned.
        Answers.getInstance().logCustom(new CustomEvent("Ad free purchased"));

        // The preference key is the encrypted SKU, so any lookup must encrypt the same SKU to find
        // the flag.
        String encryptedSKU = EncryptionManager.encryptData(sku);
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(encryptedSKU, true);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
