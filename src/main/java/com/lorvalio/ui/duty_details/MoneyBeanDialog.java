/*
 * Shows a dialog in the dlg_custom style that displays a count formatted through
 * R.string.money_bean_count. A tap outside closes it, and setMoneyCount can be called before or
 * after show.
 */
package com.lorvalio.ui.duty_details;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lorvalio.R;

/**
 * Reward dialog shown when a duty is finished: the number of flowers (money beans) earned.
 */
public class MoneyBeanDialog extends Dialog {
	TextView textViewCount;

	public MoneyBeanDialog(Context context) {
		this(context, R.style.dlg_custom);
	}

	public MoneyBeanDialog(Context context, int theme) {
		super(context, theme);
		// The content must be set before findViewById, or textViewCount would be null and
		// setMoneyCount would fail.
		setContentView(R.layout.dialog_money_bean);
		setCanceledOnTouchOutside(true);
		textViewCount = (TextView) findViewById(R.id.textview_money_count);
	}

	public void setMoneyCount(int count) {
		// The count fills the format argument of money_bean_count; for example 5 is passed as the
		// int 5, not as text.
		textViewCount.setText(getContext().getResources().getString(R.string.money_bean_count, count));
	}
}
