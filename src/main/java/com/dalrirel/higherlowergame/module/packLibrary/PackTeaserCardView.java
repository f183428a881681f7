/*
 * Fixed tile appended after the owned packs when only one pack is owned. It only inflates the
 * pack_teaser_card layout and binds no data. Clicks on it are ignored by the activity's grid
 * listener.
 */
package com.dalrirel.higherlowergame.module.packLibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalrirel.higherlowergame.R;

class PackTeaserCardView extends FrameLayout {

    Context context;

    public PackTeaserCardView(Context context) {
        super(context);
        init(context);
    }

    public PackTeaserCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PackTeaserCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        inflate(getContext(), R.layout.pack_teaser_card, this);
        this.context = context;
    }
}
