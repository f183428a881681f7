/*
 * Shows the detail screen for one category and starts a purchase for it. onCreate reads the
 * Category from the intent and fills in the background, title, description and two price buttons:
 * one for the single category and one for the bundle. Each buy button passes the matching purchase
 * id to the purchase flow inherited from BaseActivity. When a result comes back with request code
 * 1002 and RESULT_OK, the screen closes with RESULT_OK for its caller.
 */
package com.dalrirel.higherlowergame.module.category.view;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.models.Category;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.BaseActivity;

public class CategoryActivity extends BaseActivity {
    /**
     * Set once in onCreate; both buy handlers read their purchase ids from it.
     */
    private Category category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplication.getInstance().getComponent().inject(this);

        setContentView(R.layout.activity_category);
        // The intent must carry extras holding a serialized Category under "CATEGORY"; without
        // extras, getExtras() returns null and this line throws.
        category = (Category) getIntent().getExtras().getSerializable("CATEGORY");
        bindCategory(category);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1002 together with RESULT_OK closes the screen; any other code or a
        // cancelled result leaves it open.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            finishWithResult();
        }
    }

    public void closeButtonTapped(View view) {
        finish();
    }

    public void buyBundleButtonTapped(View view) {
        purchaseProduct(category.getBundlePurchaseId());
    }

    public void buyCategoryButtonTapped(View view) {
        purchaseProduct(category.getPurchaseId());
    }

    private void bindCategory(Category category) {
        View bundleView = findViewById(R.id.bundleView);
        // setClipToOutline exists only from API 21, so older devices skip clipping to the outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bundleView.setClipToOutline(true);
        }
        ImageView categoryBackground = (ImageView) findViewById(R.id.category_background);
        // The drawable is looked up by name at run time: getBackgroundId() must name a drawable in
        // this package, because getIdentifier returns 0 for an unknown name.
        categoryBackground.setImageDrawable(getResources().getDrawable(
                getResources().getIdentifier(
                        category.getBackgroundId(),
                        "drawable",
                        getPackageName())));

        TextView categoryNameLabel = (TextView) findViewById(R.id.categoryNameLabel);
        TextView categoryDescriptionLabel = (TextView) findViewById(R.id.categoryDescriptionLabel);
        Button categoryPriceButton = (Button) findViewById(R.id.categoryPriceButton);
        Button bundlePriceButton = (Button) findViewById(R.id.bundlePriceButton);

        categoryNameLabel.setText(category.getTitle());
        categoryDescriptionLabel.setText(category.getDescription());

        // A null price shows the fallback label instead of a formatted price; the bundle button
        // below follows the same rule.
        if (category.getPrice() == null) {
            categoryPriceButton.setText(R.string.cat_detail_buy_category_button_fallback);
        } else {
            String categoryPriceTextUnstyled = getString(R.string.cat_detail_buy_category_button, category.getPrice());
            Spannable categoryPriceTextStyled = new SpannableString(categoryPriceTextUnstyled);
            // Colours every character from index 3 to the end opaque yellow (ARGB 0xffffff00), so
            // the first three characters keep the button's own colour.
            categoryPriceTextStyled.setSpan(new ForegroundColorSpan(0xffffff00), 3, categoryPriceTextUnstyled.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            categoryPriceButton.setText(categoryPriceTextStyled, TextView.BufferType.SPANNABLE);
        }
        if (category.getBundlePrice() == null) {
            bundlePriceButton.setText(R.string.cat_detail_buy_category_button_fallback);
        } else {
            String bundlePriceTextUnstyled = getString(R.string.cat_detail_buy_category_button, category.getBundlePrice());
            Spannable bundlePriceTextStyled = new SpannableString(bundlePriceTextUnstyled);
            bundlePriceTextStyled.setSpan(new ForegroundColorSpan(0xffffff00), 3, bundlePriceTextUnstyled.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bundlePriceButton.setText(bundlePriceTextStyled, TextView.BufferType.SPANNABLE);
        }

    }

    /**
     * A RemoteException or SendIntentException while starting the flow is printed and handed to
     * onPurchaseError instead of escaping the click handler.
     */
    private void purchaseProduct(String sku) {
        try {
            launchPurchaseFlow(sku);
        }  catch (RemoteException | IntentSender.SendIntentException e) {
            e.printStackTrace();
            onPurchaseError();
        }
    }

    private void finishWithResult() {
        // The result intent carries no extras; the caller learns only RESULT_OK.
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
