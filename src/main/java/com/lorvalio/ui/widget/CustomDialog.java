/*
 * Builds its whole layout in code. The layout has a title, a grid of share channels four to a row,
 * and a cancel row, and the window is pinned to the bottom at full width. fillGrid builds the grid
 * from the parallel ICONS and LABELS arrays and adds an SMS channel as the last cell in share
 * mode. setShareMode can be called before the dialog is shown: the flag is stored and used by
 * onCreate, and after onCreate the grid is rebuilt right away. A tap dismisses the sheet and
 * passes the channel's drawable id to whichever of the two callbacks the chosen constructor set.
 */
package com.lorvalio.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.R;

/**
 * The share sheet at the bottom of the screen: one icon per channel. A tap closes the sheet and
 * hands the tapped icon's drawable id to the callback. In share mode the sheet also offers SMS.
 */
public class CustomDialog extends Dialog {

	/** Told the drawable id of the tapped channel. */
	public interface ShareCallBack {
		void share(int shareButtonId);
	}

	/** Told the drawable id of the tapped channel. */
	public interface OnItemSelectedListener {
		void onItemSelected(int code);
	}

	private static final int COLUMNS = 4;
	/**
	 * ICONS and LABELS are parallel arrays. Entry i of each describes the same channel, so both
	 * must keep the same length and order. The icon id is also the code passed to the callbacks.
	 */
	private static final int[] ICONS = {R.drawable.icon_share_wx, R.drawable.icon_share_moments,
			R.drawable.icon_share_qq, R.drawable.icon_share_qq_room, R.drawable.icon_share_wb,
			R.drawable.icon_share_link};
	private static final int[] LABELS = {R.string.core_share_wx, R.string.core_share_moments,
			R.string.core_share_qq, R.string.core_share_qzone, R.string.core_share_weibo,
			R.string.core_share_link};

	/**
	 * Each constructor sets only one of these two fields; the other stays null and is skipped when
	 * a channel is tapped.
	 */
	private ShareCallBack shareCallBack;
	private OnItemSelectedListener onItemSelectedListener;
	private boolean shareMode;
	/**
	 * Stays null until onCreate runs, and setShareMode uses that to know whether a grid already
	 * exists to rebuild.
	 */
	private LinearLayout grid;

	public CustomDialog(Context context, int theme, ShareCallBack callBack) {
		super(context, theme);
		this.shareCallBack = callBack;
	}

	public CustomDialog(Context context, int theme, OnItemSelectedListener listener) {
		super(context, theme);
		this.onItemSelectedListener = listener;
	}

	/** Share mode adds the SMS channel. */
	public void setShareMode(boolean shareMode) {
		this.shareMode = shareMode;
		if (grid != null) {
			fillGrid();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float density = getContext().getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		int pad = (int) (16 * density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(getContext());
		title.setText(R.string.core_share_to);
		title.setTextSize(16);
		title.setTextColor(0xFF333333);
		title.setGravity(Gravity.CENTER);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		fillGrid();

		TextView cancel = new TextView(getContext());
		cancel.setText(R.string.cancel);
		cancel.setTextSize(16);
		cancel.setTextColor(0xFF888888);
		cancel.setGravity(Gravity.CENTER);
		cancel.setPadding(0, pad, 0, 0);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
		}
		setCanceledOnTouchOutside(true);
	}

	private void fillGrid() {
		// Clearing first lets fillGrid run again when the mode changes, without duplicating cells.
		grid.removeAllViews();
		// Gives 6 channels normally and 7 in share mode.
		int count = ICONS.length + (shareMode ? 1 : 0);
		float density = getContext().getResources().getDisplayMetrics().density;
		LinearLayout row = null;
		for (int i = 0; i < count; i++) {
			// A new horizontal row starts at indexes 0, 4, 8 and so on. For 6 or 7 cells, that
			// means a full first row and a partial second row.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Any index past the end of ICONS is the extra SMS cell, which only exists in share
			// mode.
			final int icon = i < ICONS.length ? ICONS[i] : R.drawable.ic_share_sms;
			int label = i < ICONS.length ? LABELS[i] : R.string.core_share_sms;
			TextView item = new TextView(getContext());
			item.setText(label);
			item.setTextSize(12);
			item.setTextColor(0xFF333333);
			item.setGravity(Gravity.CENTER);
			item.setCompoundDrawablePadding((int) (6 * density));
			android.graphics.drawable.Drawable drawable = getContext().getResources().getDrawable(icon);
			// The icon is 48 dp square; for example, density 2 gives 96 px.
			int size = (int) (48 * density);
			drawable.setBounds(0, 0, size, size);
			item.setCompoundDrawables(null, drawable, null, null);
			item.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet closes before the callbacks run, and both fields are checked
					// because only one is set.
					dismiss();
					if (shareCallBack != null) {
						shareCallBack.share(icon);
					}
					if (onItemSelectedListener != null) {
						onItemSelectedListener.onItemSelected(icon);
					}
				}
			});
			// Zero width with weight 1 gives each cell an equal share of the row.
			row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		if (row != null) {
			// Fills the last row with invisible spacer views of weight 1 so its cells keep a
			// quarter width. For 6 cells the loop runs for 2 and 3 and adds two spacers; for 7
			// cells it adds one. When the count is a multiple of four, i starts at 0 and nothing
			// is added.
			for (int i = count % COLUMNS; i != 0 && i < COLUMNS; i++) {
				row.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, 1f));
			}
		}
	}
}
