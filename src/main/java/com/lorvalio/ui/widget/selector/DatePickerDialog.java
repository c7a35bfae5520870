/*
 * Builds its layout in code: a white vertical LinearLayout with a DatePicker above a Done button.
 * The picker is set to the starting date with no change listener, so only Done reports a date; it
 * passes the picker and its current year, zero-based month and day to the callback, then dismisses
 * the dialog.
 */
package com.lorvalio.ui.widget.selector;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorvalio.R;

/**
 * A dialog wrapping a {@link DatePicker} and a Done button, which reports the picked date (month
 * zero-based) to its {@link OnDateSetListener} and closes the dialog.
 */
public class DatePickerDialog extends Dialog {

	/** Told the picked date when Done is pressed. */
	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallBack;

	public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, R.style.Theme_dialog_custom);
		mCallBack = callBack;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		mDatePicker = new DatePicker(context);
		// With a null listener, picker changes produce no callbacks while the dialog is open.
		mDatePicker.init(year, monthOfYear, dayOfMonth, null);
		layout.addView(mDatePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button done = new Button(context);
		done.setId(R.id.dialog_btn_done);
		done.setText(R.string.confirm);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus first takes the pickers out of any text editing before their
				// values are read.
				mDatePicker.clearFocus();
				// With a null callback, Done just closes the dialog.
				if (mCallBack != null) {
					mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
							mDatePicker.getDayOfMonth());
				}
				dismiss();
			}
		});
		layout.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	/**
	 * Gives callers the picker so they can read or update its date.
	 */
	public DatePicker getDatePicker() {
		return mDatePicker;
	}
}
