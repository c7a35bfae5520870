/*
 * Builds the member list's option dialog; any type other than 1 gets only the cancel entry. The
 * tapped option's index goes to the listener, which can be set after the dialog is built.
 */
package com.lorvalio.ui.community.dialog;

import android.content.Context;

import com.lorvalio.R;
import com.lorvalio.ui.widget.CmntOptionDialog;

/**
 * The manager's menu of the member list. Type 1 offers {@link #ITEM_DELETE_MEMBERS}, which turns the
 * list into select mode.
 */
public class MemberDialog extends CmntOptionDialog {
	public static final int ITEM_DELETE_MEMBERS = 0;

	public interface OnItemSelectListener {
		void onItemSelect(int item);
	}

	/**
	 * Null until set; a tap then does nothing.
	 */
	private OnItemSelectListener listener;

	public MemberDialog(Context context, int type) {
		super(context, R.style.dlg_custom);
		if (type == 1) {
			addOption(context.getString(R.string.cmnt_delete_members), ITEM_DELETE_MEMBERS);
		}
		addCancel();
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onOption(int index) {
		if (listener != null) {
			listener.onItemSelect(index);
		}
	}
}
