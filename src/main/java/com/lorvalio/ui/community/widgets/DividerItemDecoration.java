/*
 * Reserves one pixel after each child, below it for orientation 1 and to its right otherwise, and
 * onDraw fills that pixel with the paint colour. The gap and the drawing must agree: the line is
 * drawn exactly in the space getItemOffsets leaves.
 */
package com.lorvalio.ui.community.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a one-pixel line of the given colour between the rows of a vertical list (orientation 1)
 * or the columns of a horizontal one (orientation 0), kept inset px away from the list's edges.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private final int orientation;
	private final int inset;
	/**
	 * Line thickness in pixels, used both for the gap and for the drawn rectangle.
	 */
	private final int size = 1;
	private final Paint paint = new Paint();

	public DividerItemDecoration(Context context, int orientation, int inset, int color) {
		this.orientation = orientation;
		this.inset = inset;
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Any orientation other than 1 is treated as horizontal.
		if (orientation == 1) {
			outRect.set(0, 0, 0, size);
		} else {
			outRect.set(0, 0, size, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			if (orientation == 1) {
				// The last child gets a line too, since every child is given the gap.
				c.drawRect(parent.getPaddingLeft() + inset, child.getBottom(), parent.getWidth() - parent.getPaddingRight() - inset, child.getBottom() + size, paint);
			} else {
				c.drawRect(child.getRight(), parent.getPaddingTop() + inset, child.getRight() + size, parent.getHeight() - parent.getPaddingBottom() - inset, paint);
			}
		}
	}
}
