/*
 * Builds an option dialog with one entry per given action plus a cancel entry, and passes the
 * tapped action's index in the array to the listener.
 */
package com.lorvalio.ui.community.dialog;

import android.content.Context;

import com.lorvalio.R;
import com.lorvalio.ui.widget.CmntOptionDialog;

/**
 * The actions a courtyard manager can take on one member (e.g. blacklist, view profile); the
 * listener gets the index of the tapped action.
 */
public class ActionDialog extends CmntOptionDialog {

	public interface OnActionClickListener {
		void onActionClick(int index);
	}

	private final OnActionClickListener listener;

	public ActionDialog(Context context, String[] actions, OnActionClickListener listener) {
		super(context, R.style.dlg_custom);
		this.listener = listener;
		for (int i = 0; i < actions.length; i++) {
			// Each option's index is its place in the array, so the index the listener receives
			// maps straight back to actions.
			addOption(actions[i], i);
		}
		addCancel();
	}

	@Override
	protected void onOption(int index) {
		if (listener != null) {
			listener.onActionClick(index);
		}
	}
}
