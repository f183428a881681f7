package com.dalrirel.higherlowergame.shared;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the game font from the assets once and hands out the same typeface afterwards.
 */
public class FontCache {
    static final String FONT_PATH = "fonts/GameFont.ttf";
    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        }
        return typeface;
    }
}
