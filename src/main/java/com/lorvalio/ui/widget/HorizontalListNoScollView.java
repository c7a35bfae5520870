/*
 * A GridView that picks its column count from the adapter and stretches the columns to share the
 * width. It also measures itself with unbounded height so every row shows. Because of that, it has
 * no scrolling of its own and sizes to its content inside a scrolling parent.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A row of items laid side by side (up to four per line, further items wrap to the next line)
 * that never scrolls by itself: it is as tall as its items, so it can sit in a list header.
 */
public class HorizontalListNoScollView extends GridView {

	private static final int MAX_COLUMNS = 4;

	public HorizontalListNoScollView(Context context) {
		super(context);
		init();
	}

	public HorizontalListNoScollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HorizontalListNoScollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setStretchMode(STRETCH_COLUMN_WIDTH);
		// Starts with four columns until an adapter sets the real count.
		setNumColumns(MAX_COLUMNS);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter != null) {
			// The count is clamped to the range 1 to 4: 2 items give 2 half-width columns, 0 items
			// give 1 column, and 9 items give 4 columns in 3 rows. A null adapter keeps the
			// previous column count.
			setNumColumns(Math.max(1, Math.min(MAX_COLUMNS, adapter.getCount())));
		}
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with all the height it wants, so every item shows and nothing scrolls.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a
		// MeasureSpec. With AT_MOST, the grid takes the full height of all its rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
