/*
 * Square ImageView (its height is measured under the width's spec) that, while clickable, scales
 * to 95% on press and back to full size on release or cancel.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A square picture (as tall as it is wide) that shrinks a little while it is pressed.
 */
public class SquareImageViewZoomToSmall extends ImageView {

	public SquareImageViewZoomToSmall(Context context) {
		this(context, null);
	}

	public SquareImageViewZoomToSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A view that is not clickable never shrinks.
		if (isClickable()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setScaleX(0.95f);
				setScaleY(0.95f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setScaleX(1f);
				setScaleY(1f);
				break;
			default:
				break;
			}
		}
		// The scaling is visual only; the base class still handles the event, so clicks work as
		// usual.
		return super.onTouchEvent(event);
	}
}
