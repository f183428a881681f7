/*
 * Inflates a layout with two text labels and colours the tail of each label's string resource in
 * the accent colour. Tapping a label starts an ACTION_VIEW intent for the matching social page.
 * The Context from the constructor is stored and used both to resolve the colour and to start the
 * activity.
 */
package com.dalrirel.higherlowergame.shared.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrirel.higherlowergame.R;

public class SocialLinks extends LinearLayout {

    GameTextView facebookText;
    GameTextView twitterText;
    Context context;

    public SocialLinks(Context context) {
        super(context);
        init(context);
    }

    public SocialLinks(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SocialLinks(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        inflate(getContext(), R.layout.social_links, this);

        // The context must be stored before the text setters below run, because
        // getSpannableWithYellowHighlight resolves the colour through it.
        this.context = context;

        twitterText = findViewById(R.id.twitter_bio);
        facebookText = findViewById(R.id.facebook_bio);

        twitterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openTwitterBio();
            }
        });
        setTwitterBioText();

        facebookText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openFacebookBio();
            }
        });
        setFacebookBioText();
    }

    private void setFacebookBioText() {
        String text = getResources().getString(R.string.facebook_bio);
        // Colours from the ninth character, index 8, to the end of the resource string.
        facebookText.setText(getSpannableWithYellowHighlight(text, 8 , text.length()));
    }

    @NonNull
    private Spannable getSpannableWithYellowHighlight(String text, int startIndex, int endIndex) {
        // Resolves the accent_primary colour through the stored context. The span is exclusive at
        // both ends, so text inserted at its edges is not coloured.
        Spannable wordtoSpan = new SpannableString(text);
        wordtoSpan.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(context, R.color.accent_primary)),
                startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return wordtoSpan;
    }

    private void openFacebookBio() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExampleGamePage"));
        // Passes the page address to whichever installed app handles ACTION_VIEW, starting it
        // through the stored context.
        context.startActivity(intent);
    }

    private void openTwitterBio() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/ExampleGamePage"));
        context.startActivity(intent);
    }

    private void setTwitterBioText() {
        String text = getResources().getString(R.string.twitter_bio);
        // Colours from the twentieth character, index 19, to the end of the resource string.
        twitterText.setText(getSpannableWithYellowHighlight(text, 19, text.length()));
    }
}
