/*
 * Square picture cell that crops its image to fill itself, with its height measured from its
 * width.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A grid picture cell: as tall as it is wide, the picture cropped to fill it.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		this(context, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Hands the width's spec in as the height's too, so both sides are measured under the same
		// constraint.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
