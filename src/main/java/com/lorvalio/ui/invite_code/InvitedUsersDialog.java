/*
 * Builds a dialog that lists each invited user's phone number in a one-line-per-row list, showing
 * an empty-state text instead when there are none. The close button dismisses it.
 */
package com.lorvalio.ui.invite_code;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvalio.R;
import com.lorvalio.bean.InviteCodeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users who registered with this user's invite code (their phone numbers).
 */
public class InvitedUsersDialog extends Dialog implements View.OnClickListener {

	public InvitedUsersDialog(Context context, List<InviteCodeBean.SimpleUserBean> users) {
		super(context, R.style.dlg_custom);
		setContentView(R.layout.dialog_invited_users);
		List<String> phones = new ArrayList<String>();
		// Phones keep the order of the users list and are added as given.
		for (InviteCodeBean.SimpleUserBean user : users) {
			phones.add(user.getPhone());
		}
		ListView listView = (ListView) findViewById(R.id.lv_invited_users);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, phones));
		// The adapter is set even when the list is empty; only visibility changes, hiding the list
		// and showing tv_invited_empty.
		if (phones.isEmpty()) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.tv_invited_empty).setVisibility(View.VISIBLE);
		}
		// Only the close button is wired to this listener, so onClick always dismisses.
		findViewById(R.id.btn_invited_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
