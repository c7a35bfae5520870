package com.lorvalio.ui.widget.selector;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lorvalio.R;

/**
 * A dialog wrapping an AgePicker, with a close image and a Done button.
 */
public class AgePickerDialog extends Dialog {
	private onAgeSetListner mOnAgeSetListner;
	/**
	 * A static field, so it refers to the most recently constructed dialog's picker.
	 */
	public static AgePicker mAgePicker;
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
		mAgePicker = (AgePicker) view.findViewById(R.id.age_picker);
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
					mOnAgeSetListner.onAgeSet(mAgePicker,
							mAgePicker.getMinAge(),
							mAgePicker.getMaxAge());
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
