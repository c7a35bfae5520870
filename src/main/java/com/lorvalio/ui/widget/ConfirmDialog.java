/*
 * Shows a publish-choice layout with three options and a cancel entry. Each tapped view id is
 * mapped to a type number, the dialog is always dismissed, and the listener is told only for types
 * 1 to 3.
 */
package com.lorvalio.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lorvalio.R;

/**
 * Asks what to publish in a courtyard: a shared good (1), an experience (2) or an activity (3);
 * the choice goes to the listener, cancel just closes.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	public interface OnConfirmListener {
		void onConfirm(int type);
	}

	private OnConfirmListener listener;

	public ConfirmDialog(Context context, int theme, OnConfirmListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_publish_choice);
		findViewById(R.id.tv_publish_share).setOnClickListener(this);
		findViewById(R.id.tv_publish_experience).setOnClickListener(this);
		findViewById(R.id.tv_publish_activity).setOnClickListener(this);
		findViewById(R.id.tv_publish_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Type 0 stands for the cancel entry or any other view id, and never reaches the listener.
		int type = 0;
		switch (v.getId()) {
		case R.id.tv_publish_share:
			type = 1;
			break;
		case R.id.tv_publish_experience:
			type = 2;
			break;
		case R.id.tv_publish_activity:
			type = 3;
			break;
		default:
			break;
		}
		// Dismisses before calling the listener, so the listener may open a new screen or dialog.
		dismiss();
		if (type != 0 && listener != null) {
			listener.onConfirm(type);
		}
	}
}
