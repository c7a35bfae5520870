/*
 * Lists region names for the picker screens and reuses recycled rows.
 */
package com.lorvalio.ui.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.RegionBean;

import java.util.List;

/**
 * One row per region (province, city or zone) showing its name.
 */
public class LocationAdapter extends BaseAdapter {

	Context context;
	List<RegionBean> list;

	public LocationAdapter(Context context, List<RegionBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows; getItem and getView still expect a non-null list, which
		// holds because they are only asked for rows below this count.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_location, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.textview_location_name);
		name.setText(list.get(position).getRegion_name());
		return convertView;
	}
}
