/*
 * Lays out the item_address row for every address screen without a holder: bindRow looks up and
 * fills the contact, telephone and joined region/address texts, then calls the subclass's
 * bindActions. Subclasses use bindAction to show or hide each action text. A shown text, when
 * tapped, calls the AddressActionListener set through setActionListener, passing the row's
 * address.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.AddressBean;

import java.util.List;

/**
 * Address rows shared by the address screens: contacter, telephone, region and address; each
 * screen's adapter fills the row's action line (R.id.ll_addr_actions) in {@link #bindActions}.
 */
public abstract class BaseAddressAdapter extends ListRowAdapter<AddressBean, Void> {

	/** What a row's action texts ask for; the screen does the request. */
	public interface AddressActionListener {
		void onSetDefault(AddressBean address);

		void onEdit(AddressBean address);

		void onDelete(AddressBean address);
	}

	protected Context context;
	/**
	 * Null until setActionListener is called; taps before then do nothing.
	 */
	protected AddressActionListener actionListener;

	public BaseAddressAdapter(Context context, List<AddressBean> list) {
		super(context, list, R.layout.item_address);
		this.context = context;
	}

	public void setActionListener(AddressActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * No holder is kept (H is Void), so the views are found again on every bind.
	 */
	@Override
	protected void bindRow(View convertView, Void holder, final AddressBean address, int position) {
		((TextView) convertView.findViewById(R.id.tv_addr_contacter)).setText(address.getContacter());
		((TextView) convertView.findViewById(R.id.tv_addr_telephone)).setText(address.getTelephone());
		((TextView) convertView.findViewById(R.id.tv_addr_detail)).setText(
				(address.getRegion() == null ? "" : address.getRegion() + " ") + address.getAddress());
		// Runs after the shared texts are filled, so a subclass may change any view of the row.
		bindActions(convertView, address);
	}

	protected abstract void bindActions(View row, AddressBean address);

	/** Shows a row action text (action: its own id) that calls the listener, or hides it when action is 0. */
	protected void bindAction(View row, int id, final AddressBean address, final int action) {
		TextView view = (TextView) row.findViewById(id);
		if (action == 0) {
			view.setVisibility(View.GONE);
			// Rows are recycled, so without clearing, a hidden text would keep the click handler
			// bound to another address.
			view.setOnClickListener(null);
			return;
		}
		view.setVisibility(View.VISIBLE);
		// A new listener is set on every bind, so a tap always reports this row's address and not
		// one from an earlier use of the view.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at tap time, so a listener set after the rows were drawn still
				// receives taps.
				if (actionListener == null) {
					return;
				}
				if (action == R.id.tv_addr_default) {
					actionListener.onSetDefault(address);
				} else if (action == R.id.tv_addr_edit) {
					actionListener.onEdit(address);
				} else if (action == R.id.tv_addr_delete) {
					actionListener.onDelete(address);
				}
			}
		});
	}
}
