/*
 * A panel that swaps a central "VS" badge with an answer badge by scaling them in and out around
 * their centres. showCorrect and showIncorrect first set the answer badge to a tick or a cross,
 * then shrink the VS badge and grow the answer badge before notifying the caller. showVS does the
 * reverse, and resetView does the same instantly. Each pair is chained, so the second animation
 * starts only from the first's completion callback, and all of them go through scaleView.
 */
package com.dalrirel.higherlowergame.shared.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.shared.AnimationCallback;

@SuppressWarnings({"FieldCanBeLocal"})
public class VSView extends RelativeLayout {

    // Assigned in init, which every constructor calls, so the other methods can rely on these
    // children being found.
    FrameLayout mVSView, mAnswerView;
    ImageView mAnswerImageView;

    public VSView(Context context) {
        super(context);
        init();
    }

    public VSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VSView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VSView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with this as the parent attaches the layout's children here, so the
        // findViewById calls below search them.
        inflate(getContext(), R.layout.vs, this);
        mVSView = findViewById(R.id.vs_view_layout);
        mAnswerView = findViewById(R.id.answer_view);
        mAnswerImageView = findViewById(R.id.answer_image);
    }

    // Same order as showVS but with zero durations, so the answer badge collapses and the VS badge
    // returns to full size at once.
    public void resetView() {
        scaleView(mAnswerView, 0, 1.0f, 0, 1.0f, 0, new AnimationCallback() {
            @Override
            public void animationComplete() {
                scaleView(mVSView, 0, 0, 1.0f, 0, 1.0f, new AnimationCallback() {
                    @Override
                    public void animationComplete() {
                        //do nothing
                    }
                });
            }
        });
    }

    // The background and tick are set before any animation, so the answer badge already shows them
    // as it grows. The caller's callback fires only after both 300 ms steps, about 600 ms in
    // total.
    public void showCorrect(final AnimationCallback callback) {
        mAnswerView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.correct_background));
        mAnswerImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tick));
        scaleView(mVSView, 300, 1.0f, 0, 1.0f, 0, new AnimationCallback() {
            @Override
            public void animationComplete() {
                scaleView(mAnswerView, 300, 0, 1.0f, 0, 1.0f, new AnimationCallback() {
                    @Override
                    public void animationComplete() {
                        callback.animationComplete();
                    }
                });
            }
        });
    }

    // Same sequence as showCorrect, with the incorrect background and a cross.
    public void showIncorrect(final AnimationCallback callback) {
        mAnswerView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.incorrect_background));
        mAnswerImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cross));
        scaleView(mVSView, 300, 1.0f, 0, 1.0f, 0, new AnimationCallback() {
            @Override
            public void animationComplete() {
                scaleView(mAnswerView, 300, 0, 1.0f, 0, 1.0f, new AnimationCallback() {
                    @Override
                    public void animationComplete() {
                        callback.animationComplete();
                    }
                });
            }
        });
    }

    // Answer badge shrinks from 1.0 to 0 over 300 ms, then the VS badge grows from 0 to 1.0;
    // nothing is notified at the end.
    public void showVS() {
        scaleView(mAnswerView, 300, 1.0f, 0, 1.0f, 0, new AnimationCallback() {
            @Override
            public void animationComplete() {
                scaleView(mVSView, 300, 0, 1.0f, 0, 1.0f, new AnimationCallback() {
                    @Override
                    public void animationComplete() {
                        //do nothing
                    }
                });
            }
        });
    }



    public void scaleView(View view, long duration, float fromX, float toX, float fromY, float toY, final AnimationCallback callback) {
        // Pivots of 0.5 relative to self scale about the view's centre, so 1.0 to 0 collapses it
        // to a point in the middle.
        Animation anim = new ScaleAnimation(
                fromX, toX, // Start and end values for the X axis scaling
                fromY, toY, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // A null callback simply means the end of the animation goes unreported.
                if(callback != null) {
                    callback.animationComplete();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Made visible before animating, so a view scaled to 0 stays visible but is hidden only by
        // its kept scale.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(anim);
    }
}
