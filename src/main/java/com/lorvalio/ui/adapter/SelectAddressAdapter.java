/*
 * Binds the rows of the address chooser. The base adapter builds each row; bindActions then fills
 * the default label only for the default address, hides the edit action and binds delete.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.AddressBean;

import java.util.List;

/**
 * Addresses to choose from: the default one is marked, and a row can be deleted; tapping a row
 * chooses it (the list's item click listener).
 */
public class SelectAddressAdapter extends BaseAddressAdapter {

	public SelectAddressAdapter(Context context, List<AddressBean> list) {
		super(context, list);
	}

	@Override
	protected void bindActions(View row, AddressBean address) {
		TextView defaultView = (TextView) row.findViewById(R.id.tv_addr_default);
		// Drops any click listener on the label, so a tap on it goes to the row instead.
		defaultView.setOnClickListener(null);
		defaultView.setVisibility(View.VISIBLE);
		// Other addresses keep the label visible but empty, so it still holds its place in the
		// row.
		defaultView.setText(address.isDefault() ? context.getString(R.string.addr_is_default) : "");
		row.findViewById(R.id.tv_addr_edit).setVisibility(View.GONE);
		bindAction(row, R.id.tv_addr_delete, address, R.id.tv_addr_delete);
	}
}
