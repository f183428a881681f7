/*
 * Extends RecyclerView with the three standard view constructors, each passing its arguments
 * straight to the superclass so the list can be built in code or inflated from layout XML.
 */
package com.dalrirel.higherlowergame.module.game;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

// Touch events are neither intercepted nor handled, so the user can't scroll the list.
public class CustomRecyclerView extends RecyclerView {

	public CustomRecyclerView(Context context) {
		super(context);
	}

	public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning false leaves every touch unconsumed, so it goes back to the parent views.
		return false;
	}
}
