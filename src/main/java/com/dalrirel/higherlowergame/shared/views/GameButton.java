/*
 * Button with the cached font, 18 sp centred text and no forced capitals. It switches between an
 * outlined and a filled lozenge background and briefly scales between 95% and full size on touch
 * and focus. Touch and focus changes both go through buttonHighlight or buttonNormal and then
 * scaleView.
 */
package com.dalrirel.higherlowergame.shared.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.shared.FontCache;

public class GameButton extends AppCompatButton {

    public GameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupButton(context);
    }

    public GameButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupButton(context);
    }

    private void setupButton(Context context) {
        setTypeface(FontCache.getTypeface(context));
        // The single-argument setTextSize uses sp units.
        setTextSize(18);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Gaining focus fills the button and grows it from 95% to full size. Losing focus restores
        // the outline and shrinks the button to 95%.
        if (gainFocus) {
            buttonHighlight();
            scaleView(0.95f, 1f, 0.95f, 1f);
        } else {
            buttonNormal();
            scaleView(1f, 0.95f, 1f, 0.95f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button gets no visual feedback but still passes the event to the superclass.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                buttonHighlight();
                scaleView(1f, 0.95f, 1f, 0.95f);
                break;
            case MotionEvent.ACTION_UP:
                buttonNormal();
                scaleView(0.95f, 1f, 0.95f, 1f);
                break;
            // Cancel and hover exit restore the button like a release, so a press dragged off the
            // button does not stay highlighted.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_EXIT:
                buttonNormal();
                scaleView(0.95f, 1f, 0.95f, 1f);
            default:
                break;
        }

        invalidate();
        return super.onTouchEvent(event);
    }

    private void buttonNormal() {
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lozenge_primary_stroke));
        setTextColor(ContextCompat.getColor(this.getContext(), R.color.primary));
    }

    private void buttonHighlight() {
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lozenge_primary));
        setTextColor(ContextCompat.getColor(this.getContext(), R.color.background));
    }

    public void scaleView(float startScaleX, float endScaleX, float startScaleY, float endScaleY)
    {
        Animation anim = new ScaleAnimation(
                startScaleX,
                endScaleX,
                startScaleY,
                endScaleY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter keeps the end scale once the 20 ms animation finishes, so a pressed button
        // stays at 95% until the next animation.
        anim.setFillAfter(true);
        anim.setDuration(20);
        this.startAnimation(anim);
    }
}
