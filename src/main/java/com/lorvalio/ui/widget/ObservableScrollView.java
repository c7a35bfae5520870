/*
 * ScrollView that, on every scroll change, passes the offsets to its listener, tells it that a
 * scroll happened, and also tells it when the visible bottom has reached the end of its first
 * child.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports scrolling, and reaching the bottom of its content, to a listener.
 */
public class ObservableScrollView extends ScrollView {

	public interface ScrollViewListener {
		/** The view scrolled. */
		void onSroll();

		/** The view scrolled to the bottom of its content. */
		void onArrivedBottom();

		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Null means no callbacks; onScrollChanged then returns right after the base call.
	 */
	private ScrollViewListener scrollViewListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener == null) {
			return;
		}
		// Order on each change: the raw offsets, then onSroll, then possibly onArrivedBottom.
		scrollViewListener.onScrollChanged(l, t, oldl, oldt);
		scrollViewListener.onSroll();
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		// t is the top scroll offset, so t plus the view height is the bottom edge shown; this
		// fires on every change while at the end, not just once.
		if (child != null && t + getHeight() >= child.getMeasuredHeight()) {
			scrollViewListener.onArrivedBottom();
		}
	}
}
