package com.lorvalio.ui.widget.selector;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lorvalio.R;
import com.lorvalio.bean.AgeBean;

/**
 * A dialog wrapping an AgePicker, with a close image and a Done button.
 */
public class AgePickerDialog extends Dialog {
	private onAgeSetListner mOnAgeSetListner;
	/**
	 * A static field, so it refers to the most recently constructed dialog's picker.
	 */
	public static AgePicker mAgePicker;
	private AgePicker mOwnAgePicker;
	Button mBtnDone;
	ImageView mImageView;

	public void setOnAgeSetListener(onAgeSetListner listener) {
		mOnAgeSetListner = listener;
	}

	public AgePickerDialog(Context context) {
		this(context, R.style.Theme_dialog_custom);
	}

	public AgePickerDialog(Context context, int theme) {
		super(context, theme);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.age_picker_dialog, null);
		setContentView(view);
		mOwnAgePicker = (AgePicker) view.findViewById(R.id.age_picker);
		mAgePicker = mOwnAgePicker;
		mImageView = (ImageView) view.findViewById(R.id.imageview);
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AgePickerDialog.this.cancel();
			}
		});
		mBtnDone = (Button) view.findViewById(R.id.dialog_btn_done);
		mBtnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled first and then reports the ages; both the image and Done
				// use cancel, so cancel listeners fire in either case.
				AgePickerDialog.this.cancel();
				if (mOnAgeSetListner != null) {
					mOnAgeSetListner.onAgeSet(mOwnAgePicker,
							mOwnAgePicker.getMinAge(),
							mOwnAgePicker.getMaxAge());
				}
			}
		});
	}

	// The duty list's age chooser: year, month and week of the baby's age instead of an age range.
	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mWeekPicker;

	/** Told, in a bean of its own, the chosen year, month (0 to 11) and week (the index "0" to "3") when Done is pressed. */
	public interface AgeSelectListener {
		void onAgeSelected(AgeBean ageBean);
	}

	/** Shows year, month and week spinners in place of the age range, starting at ageBean. */
	public void setAgeBean(AgeBean ageBean) {
		if (mYearPicker == null) {
			LinearLayout spinners = new LinearLayout(getContext());
			spinners.setOrientation(LinearLayout.HORIZONTAL);
			mYearPicker = agePart(spinners, 0, 2);
			mMonthPicker = agePart(spinners, 0, 11);
			mWeekPicker = agePart(spinners, 1, 4);
			ViewGroup parent = (ViewGroup) mOwnAgePicker.getParent();
			parent.addView(spinners, parent.indexOfChild(mOwnAgePicker));
			mOwnAgePicker.setVisibility(View.GONE);
			// The card's 300dp, lost as the layout is inflated without a parent, gives the wheels their room.
			getWindow().setLayout((int) (300 * getContext().getResources().getDisplayMetrics().density),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (ageBean != null) {
			mYearPicker.setValue(ageBean.getYear());
			mMonthPicker.setValue(ageBean.getMonth());
			try {
				mWeekPicker.setValue(Integer.parseInt(ageBean.getShaft_week_id()));
			} catch (NumberFormatException e) {
				mWeekPicker.setValue(1);
			}
		}
	}

	private NumberPicker agePart(LinearLayout spinners, int min, int max) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		spinners.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/** Done then reports the chosen year, month and week (see {@link #setAgeBean(AgeBean)}). */
	public void setAgeSelectListener(final AgeSelectListener listener) {
		mBtnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgePickerDialog.this.cancel();
				AgeBean ageBean = new AgeBean();
				if (mYearPicker != null) {
					ageBean.setYear(mYearPicker.getValue());
					ageBean.setMonth(mMonthPicker.getValue());
					ageBean.setShaft_week_id(String.valueOf(mWeekPicker.getValue() - 1));
				}
				if (listener != null) {
					listener.onAgeSelected(ageBean);
				}
			}
		});
	}

	public interface onAgeSetListner {
		/**
		 * Here the minimum age comes before the maximum age, which is the reverse of AgePicker's
		 * listeners.
		 */
		void onAgeSet(AgePicker view, int minAge, int maxAge);
	}

}
