/*
 * A ViewPager subclass with no behaviour of its own. Its constructors pass their arguments
 * straight to ViewPager, so all paging and touch handling is the superclass's.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the diary's add screen (album and camera pages); its swipes are steered by the
 * screen's own touch listener.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
