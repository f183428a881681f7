/*
 * Text view that reads the applyExtraLineSpacing attribute, which defaults to true. When it is
 * true on screens with density 2 or more, the view adds 20% line spacing. On API 21 and above it
 * also asks the font for lining numerals.
 */
package com.dalrirel.higherlowergame.shared.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.dalrirel.higherlowergame.R;

public class GameTextView extends AppCompatTextView {

    public GameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLineHeight(context, attrs);
    }

    public GameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLineHeight(context, attrs);
    }

    private void setLineHeight(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GameTextView, 0, 0);
        // use lining numbers on API 21 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setFontFeatureSettings("lnum");
        }
        boolean applyExtraLineSpacing;
        try {
            applyExtraLineSpacing = typedArray.getBoolean(R.styleable.GameTextView_applyExtraLineSpacing, true);
        } finally {
            // release the TypedArray so that it can be reused.
            typedArray.recycle();
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // density is a scale relative to 160 dpi, so 2 means roughly 320 dpi or more.
        boolean isHiDpi = metrics.density >= 2;

        if (isHiDpi && applyExtraLineSpacing) {
            setLineSpacing(0, 1.2f);
        }
    }
}
