/*
 * Fills a reminder dialog from its arguments. Add dismisses the dialog and then passes the
 * diary_remind_id argument to the listener; close only dismisses.
 */
package com.lorvalio.ui.babydiary;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvalio.R;

/**
 * Shows a parenting reminder of the diary list (arguments "diary_remind_id", "title", "content");
 * its add button hands the reminder id to the listener so a diary can be written for it.
 */
public class NoticeDialogFragment extends DialogFragment implements View.OnClickListener {

	private AddBabyDiaryListener listener;

	public interface AddBabyDiaryListener {
		void onAddClickListener(String diary_remind_id);
	}

	public void setOnAddClickListener(AddBabyDiaryListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_diary_notice, container, false);
		Bundle args = getArguments();
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		// Without arguments, the title and content keep whatever text the layout gives them.
		if (args != null) {
			tv_title.setText(args.getString("title", ""));
			tv_content.setText(args.getString("content", ""));
		}
		view.findViewById(R.id.btn_add).setOnClickListener(this);
		view.findViewById(R.id.btn_close).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// The dialog is dismissed before the listener runs, so anything the listener opens is
			// not covered by it.
			dismiss();
			if (listener != null) {
				Bundle args = getArguments();
				// Missing arguments or a missing id give the listener an empty string, never null.
				listener.onAddClickListener(args != null ? args.getString("diary_remind_id", "") : "");
			}
			break;
		case R.id.btn_close:
			dismiss();
			break;
		default:
			break;
		}
	}
}
