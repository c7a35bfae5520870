/*
 * Gives each address row three working actions through bindAction: set as default, edit and
 * delete. Each tap reaches the listener set on the base adapter.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.AddressBean;

import java.util.List;

/**
 * Addresses on the management screen: each row sets itself as default, opens its edit form or
 * deletes itself through the action listener.
 */
public class ManageAddressAdapter extends BaseAddressAdapter {

	public ManageAddressAdapter(Context context, List<AddressBean> list) {
		super(context, list);
	}

	@Override
	protected void bindActions(View row, AddressBean address) {
		// A default address gets action 0, which hides the text and drops its listener. The next
		// lines show the text again with the is-default label, so it reads as a label and does
		// nothing when tapped.
		bindAction(row, R.id.tv_addr_default, address, address.isDefault() ? 0 : R.id.tv_addr_default);
		TextView defaultView = (TextView) row.findViewById(R.id.tv_addr_default);
		defaultView.setVisibility(View.VISIBLE);
		defaultView.setText(address.isDefault() ? R.string.addr_is_default : R.string.addr_set_default);
		// Edit and delete are always active, including on the default address.
		bindAction(row, R.id.tv_addr_edit, address, R.id.tv_addr_edit);
		bindAction(row, R.id.tv_addr_delete, address, R.id.tv_addr_delete);
	}
}
