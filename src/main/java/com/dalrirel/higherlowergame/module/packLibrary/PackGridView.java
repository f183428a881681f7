/*
 * Grid view whose height is measured to fit every row, instead of being bounded to a scrolling
 * viewport.
 */
package com.dalrirel.higherlowergame.module.packLibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PackGridView extends GridView {
    public PackGridView(Context context) {
        super(context);
    }

    public PackGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PackGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // that fits. AT_MOST with that size lets the grid report the full height of all its rows.
        int newHeight = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, newHeight);
    }
}
