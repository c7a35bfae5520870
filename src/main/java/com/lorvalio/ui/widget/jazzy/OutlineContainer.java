/*
 * Frame layout that draws a light gray stroked rectangle over its children after they have been
 * drawn.
 */
package com.lorvalio.ui.widget.jazzy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that holds one JazzyViewPager page and draws a thin outline around it.
 */
public class OutlineContainer extends FrameLayout {

	private Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public OutlineContainer(Context context) {
		this(context, null);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOutlinePaint.setColor(Color.LTGRAY);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(Util.dpToPx(getResources(), 2));
		setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the base dispatchDraw puts the outline on top of the page content.
		super.dispatchDraw(canvas);
		// The stroke is centred on the rectangle's edge, so insetting by half its width keeps the
		// whole stroke inside the view.
		float offset = mOutlinePaint.getStrokeWidth() / 2;
		canvas.drawRect(offset, offset, getWidth() - offset, getHeight() - offset, mOutlinePaint);
	}
}
