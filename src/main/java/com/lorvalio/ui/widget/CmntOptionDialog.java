/*
 * Builds a bottom sheet as a white vertical column of text rows. A subclass adds its rows by
 * calling addOption and then addCancel, usually in its constructor, and the rows appear in call
 * order. A tap on an option dismisses the dialog first and then passes the option's index to
 * onOption. The cancel row cancels the dialog instead, so cancel listeners fire and onOption is
 * never called.
 */
package com.lorvalio.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.R;

/**
 * Base of the community's small choice dialogs: a column of option rows and a cancel row at the
 * bottom of the screen. A tap on an option dismisses the dialog and reports the option's index.
 */
public abstract class CmntOptionDialog extends Dialog {
	private final LinearLayout column;

	public CmntOptionDialog(Context context, int theme) {
		super(context, theme);
		column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setBackgroundColor(Color.WHITE);
		// The column fills the width and wraps its height, and the window is pinned to the bottom
		// edge at full width.
		setContentView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (getWindow() != null) {
			getWindow().setGravity(Gravity.BOTTOM);
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A tap outside the sheet cancels it, just as the cancel row does.
		setCanceledOnTouchOutside(true);
	}

	/** Adds one option row; its index is the order of the calls, from 0. */
	protected void addOption(CharSequence text, final int index) {
		column.addView(row(text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before onOption runs, so a subclass may show another
				// dialog from its callback.
				dismiss();
				onOption(index);
			}
		}));
	}

	/** Adds the closing cancel row. */
	protected void addCancel() {
		column.addView(row(getContext().getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel rather than dismiss, so an OnCancelListener is told; no index is
				// reported.
				cancel();
			}
		}));
	}

	private TextView row(CharSequence text, View.OnClickListener listener) {
		TextView view = new TextView(getContext());
		// The padding is 14 dp turned into pixels and truncated; for example, density 2 gives 28
		// px on every side.
		int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(16);
		view.setTextColor(Color.BLACK);
		view.setText(text);
		view.setOnClickListener(listener);
		return view;
	}

	protected abstract void onOption(int index);
}
