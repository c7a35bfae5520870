/*
 * Centres the left drawable and the text together as one block by shifting the canvas before
 * TextView draws. The block width is the text width plus the drawable width plus the compound
 * padding. Half of the remaining inner width becomes the shift.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its left drawable and its text together in the middle of the view.
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable left = drawables[0];
		if (left != null) {
			float textWidth = getPaint().measureText(getText().toString());
			float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
			// For example, a 300 px view with no padding, 100 px of text, a 24 px icon and 8 px of
			// drawable padding gives a 132 px block. The offset is then (300 - 132) / 2 = 84 px.
			float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2;
			// When the content fills or overflows the view, the offset is zero or less, and the
			// view is drawn without a shift.
			if (offset > 0) {
				// save and restore keep the translation from leaking into later drawing on the
				// same canvas.
				canvas.save();
				canvas.translate(offset, 0);
				super.onDraw(canvas);
				canvas.restore();
				return;
			}
		}
		super.onDraw(canvas);
	}
}
