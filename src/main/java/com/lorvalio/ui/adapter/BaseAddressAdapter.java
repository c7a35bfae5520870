package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.AddressBean;

import java.util.List;

/**
 * Address rows shared by the address screens: contacter, telephone, region and address; each
 * screen's adapter fills the row's action line (R.id.ll_addr_actions) in {@link #bindActions}.
 */
public abstract class BaseAddressAdapter extends BaseAdapter {

	/** What a row's action texts ask for; the screen does the request. */
	public interface AddressActionListener {
		void onSetDefault(AddressBean address);

		void onEdit(AddressBean address);

		void onDelete(AddressBean address);
	}

	protected Context context;
	protected LayoutInflater inflater;
	protected List<AddressBean> list;
	protected AddressActionListener actionListener;

	public BaseAddressAdapter(Context context, List<AddressBean> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setActionListener(AddressActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_address, parent, false);
		}
		final AddressBean address = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_addr_contacter)).setText(address.getContacter());
		((TextView) convertView.findViewById(R.id.tv_addr_telephone)).setText(address.getTelephone());
		((TextView) convertView.findViewById(R.id.tv_addr_detail)).setText(
				(address.getRegion() == null ? "" : address.getRegion() + " ") + address.getAddress());
		bindActions(convertView, address);
		return convertView;
	}

	protected abstract void bindActions(View row, AddressBean address);

	/** Shows a row action text (action: its own id) that calls the listener, or hides it when action is 0. */
	protected void bindAction(View row, int id, final AddressBean address, final int action) {
		TextView view = (TextView) row.findViewById(id);
		if (action == 0) {
			view.setVisibility(View.GONE);
			view.setOnClickListener(null);
			return;
		}
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
