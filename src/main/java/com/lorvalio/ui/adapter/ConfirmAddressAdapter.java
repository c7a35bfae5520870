/*
 * Uses the shared address row as a choice list: bindActions hides the edit and delete texts and
 * turns the default text into a mark for the address whose id equals selectedId. setSelectedId
 * redraws the rows, so changing the choice moves the mark and the highlight.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.AddressBean;

import java.util.List;

/**
 * Saved addresses on the confirm screen: the chosen one is marked; rows have no actions.
 */
public class ConfirmAddressAdapter extends BaseAddressAdapter {

	/**
	 * Compared with getUser_address_id; null or empty marks no row.
	 */
	private String selectedId;

	public ConfirmAddressAdapter(Context context, List<AddressBean> list) {
		super(context, list);
	}

	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
		notifyDataSetChanged();
	}

	public String getSelectedId() {
		return selectedId;
	}

	@Override
	protected void bindActions(View row, AddressBean address) {
		TextView mark = (TextView) row.findViewById(R.id.tv_addr_default);
		// The default text serves only as a mark here, so any click listener left on a recycled
		// row is removed.
		mark.setOnClickListener(null);
		boolean selected = !TextUtils.isEmpty(selectedId) && selectedId.equals(address.getUser_address_id());
		mark.setVisibility(View.VISIBLE);
		mark.setText(selected ? context.getString(R.string.addr_selected) : "");
		// The background is set on every row, selected or not, so a recycled row loses an old
		// highlight.
		row.setBackgroundColor(selected ? 0xFFFFF3E0 : 0xFFFFFFFF);
		row.findViewById(R.id.tv_addr_edit).setVisibility(View.GONE);
		row.findViewById(R.id.tv_addr_delete).setVisibility(View.GONE);
	}
}
