/*
 * GameButton that also swaps its right-hand up-arrow icon for a black one while pressed or
 * focused. Both overrides call super, so GameButton's background and scale feedback still run
 * after the icon swap.
 */
package com.dalrirel.higherlowergame.shared.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalrirel.higherlowergame.R;

public class HigherButton extends GameButton {

    public HigherButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HigherButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No isEnabled check comes before the icon swap, so the icon changes even on a disabled
     * button. The superclass then skips its own styling in that case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPlayButtonPressed();
                break;
            case MotionEvent.ACTION_UP:
                setPlayButtonNormal();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_EXIT:
                setPlayButtonNormal();
            default:
                break;
        }

        invalidate();
        return super.onTouchEvent(event);
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            setPlayButtonPressed();
        } else {
            setPlayButtonNormal();
        }
    }

    private void setPlayButtonNormal() {
        // Sets only the right drawable slot and clears the left, top and bottom ones.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
    }

    private void setPlayButtonPressed() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_black, 0);
    }
}
