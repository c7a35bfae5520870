/*
 * Wraps ViewPager so that a single flag gates both touch interception and touch handling. While
 * the flag is false neither path reaches the pager, so swipes go to the children and the page
 * changes only from code such as setCurrentItem.
 */
package com.lorvalio.ui.duty_details;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off ({@link #setIsCanScroll(boolean)}).
 */
public class ViewpagerCanNoScroll extends ViewPager {

	/**
	 * Starts true, so the pager swipes normally until setIsCanScroll(false).
	 */
	private boolean isCanScroll = true;

	public ViewpagerCanNoScroll(Context context) {
		super(context);
	}

	public ViewpagerCanNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsCanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	public boolean isCanScroll() {
		return isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuit: with scrolling off, super is never called, and returning false lets the
		// touch reach child views.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false while off also declines the gesture, so the pager never starts a drag.
		return isCanScroll && super.onTouchEvent(ev);
	}
}
