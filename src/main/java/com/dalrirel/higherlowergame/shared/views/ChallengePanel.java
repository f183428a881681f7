/*
 * Panel that inflates a layout with one text view and shows challenge text in it. The part between
 * the first and last asterisk is coloured in the accent colour. Each constructor keeps its Context
 * for resolving that colour.
 */
package com.dalrirel.higherlowergame.shared.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrirel.higherlowergame.R;

public class ChallengePanel extends RelativeLayout {
    private TextView currentChallengeTextView;
    private Context context;

    public ChallengePanel(Context context) {
        super(context);
        this.context = context;
        loadLayout();
    }

    public ChallengePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadLayout();
    }

    public ChallengePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChallengePanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        loadLayout();
    }

    private void loadLayout() {
        inflate(getContext(), R.layout.challenge_panel, this);
        currentChallengeTextView = findViewById(R.id.current_challenge_text);
    }

    /**
     * Example: "Get *10* points" gives startIndex 4 and endIndex 7. Removing the asterisks leaves
     * "Get 10 points", and the span [4, 6) covers "10". Every asterisk is removed, including any
     * between the first and last.
     */
    public void setCurrentChallenge(String text) {
        int startIndex = text.indexOf("*");
        int endIndex = text.lastIndexOf("*");

        // A single asterisk makes indexOf equal lastIndexOf, so the text is shown unchanged with
        // its asterisk.
        if (startIndex == -1 || endIndex == -1 || startIndex == endIndex) {
            currentChallengeTextView.setText(text);
        } else {
            String highlightText = text.replace("*", "");
            Spannable wordToSpan = new SpannableString(highlightText);
            // the closing marker moves back by one once the opening "*" is removed
            wordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.accent_primary)),
                    startIndex, endIndex - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentChallengeTextView.setText(wordToSpan);
        }
    }
}
