/*
 * A ScrollView subclass whose constructors only pass their arguments to ScrollView; it adds no
 * behaviour of its own.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling empty-state page of the diary's book list.
 */
public class BmbScrollView extends ScrollView {

	public BmbScrollView(Context context) {
		super(context);
	}

	public BmbScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
