/*
 * Shows one category as a card. init inflates the layout and caches its child views. setCategory
 * fills in the image, title and description from a Category and turns the card grey and locked
 * when the category is not purchased. setScore counts the score up from zero, and showOfferLayout
 * restyles the card as a purchase offer. showOfferLayout reads the stored category, so setCategory
 * must run first. setCardAsLocked and showOfferLayout both advance the same ViewSwitcher, so
 * calling both moves it twice.
 */
package com.dalrirel.higherlowergame.shared.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.models.Category;

import java.text.NumberFormat;

public class CategoryCard extends FrameLayout implements Card {

    /**
     * Set by setCategory and null until then.
     */
    public Category category;
    private TextView categoryNameTextView;
    private TextView scoreTextView;
    private ImageView categoryBackground;
    private ImageView border;
    private FrameLayout mainRoot;
    private ViewSwitcher scoreDescriptionSwitcher;
    private LinearLayout leaderBoardButton;
    private FrameLayout statusTag;
    private TextView categoryDescription;
    private GameButton playButton;

    public CategoryCard(Context context) {
        super(context);
        init();
    }

    public CategoryCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.category_card, this);

        mainRoot = findViewById(R.id.main_root);

        // setClipToOutline exists only from API 21, so older devices skip clipping children to the
        // view's outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainRoot.setClipToOutline(true);
        }

        categoryBackground = findViewById(R.id.category_background);
        border = findViewById(R.id.border);
        categoryNameTextView = findViewById(R.id.category_name);
        scoreTextView = findViewById(R.id.score);
        leaderBoardButton = findViewById(R.id.leaderboard_button);
        playButton = findViewById(R.id.play_game_button);
        scoreDescriptionSwitcher = findViewById(R.id.score_description_switcher);
        statusTag = findViewById(R.id.status_tag);
        categoryDescription = findViewById(R.id.category_description);
    }

    public void setScore(int score) {
        // Animates an int from 0 to score over 300 ms. Each frame formats the current value with
        // the default locale's grouping, for example 12345 shows as "12,345" in English locales.
        final ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(0, score);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scoreTextView.setText("" + NumberFormat.getInstance().format(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    public void setCategory(Category category) {
        this.category = category;
        // Looks up the drawable by the name from getBackgroundId. getIdentifier returns 0 when
        // this package has no drawable of that name.
        int imageResource = getResources().getIdentifier(category.getBackgroundId(), "drawable", getContext().getPackageName());

        Drawable backgroundImage = getResources().getDrawable(imageResource);
        categoryBackground.setImageDrawable(backgroundImage);

        categoryNameTextView.setText(category.getTitle());
        categoryDescription.setText(category.getDescription());

        // Purchased categories keep the default look. Nothing here reverses the locked styling if
        // a later setCategory call passes a purchased category.
        if (!category.getIsPurchased()) {
            setCardAsLocked();
        }

        // Hides the leaderboard button for categories that have an offer end. The null check
        // covers a layout without that view.
        if (category.getOfferEnd() != null && leaderBoardButton != null) {
            leaderBoardButton.setVisibility(INVISIBLE);
        }
    }

    private void setCardAsLocked() {
        // Advances the switcher to its next child. ViewSwitcher wraps around, so a second advance
        // returns to the first child.
        scoreDescriptionSwitcher.showNext();

        playButton.setText(getResources().getString(R.string.get));
        playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_getplus, 0, 0, 0);

        statusTag.setVisibility(VISIBLE);
        mainRoot.setBackground(getResources().getDrawable(R.drawable.black_border));

        // Saturation 0 renders the background image in greyscale.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        categoryBackground.setColorFilter(filter);
        border.setVisibility(GONE);
    }

    public void showOfferLayout() {
        // Sizes are in scaled pixels, so they follow the user's font-size setting.
        categoryNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        playButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        scoreDescriptionSwitcher.showNext();

        border.setImageDrawable(getResources().getDrawable(R.drawable.green_border));
        playButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

        // Without a bundle price the button gets a fallback label with no price.
        if (category.getBundlePrice() == null) {
            playButton.setText(R.string.cat_detail_buy_category_button_fallback);
        } else {
            String text = getResources().getString(R.string.cat_detail_buy_category_button, category.getBundlePrice());
            Spannable spannable = new SpannableString(text);
            // Colours from the fourth character to the end of the formatted label in yellow,
            // leaving the first three characters in the button's normal colour.
            spannable.setSpan(
            new ForegroundColorSpan(Color.YELLOW),
                    3, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            playButton.setText(spannable, TextView.BufferType.SPANNABLE);
        }
    }
}
