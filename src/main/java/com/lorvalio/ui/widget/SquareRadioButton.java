/*
 * Radio button measured with its width spec for both sides, so that its height follows its width.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button as tall as it is wide (the album page template choices).
 */
public class SquareRadioButton extends RadioButton {

	public SquareRadioButton(Context context) {
		super(context);
	}

	public SquareRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
