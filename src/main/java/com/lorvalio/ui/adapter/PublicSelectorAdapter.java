/*
 * Adapts a list of PublicSelectorBean to the platform's one-line simple_list_item_1 row, showing
 * each bean's getValue text in dark grey. It keeps no holder and looks up text1 on each bind;
 * getItem returns the bean typed, so callers need no cast.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvalio.ui.model.PublicSelectorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of PublicSelectorActivity: one line of text per choice; item ids are positions.
 */
public class PublicSelectorAdapter extends BaseAdapter {

	private final Context context;
	private final List<PublicSelectorBean> items;

	public PublicSelectorAdapter(Context context, List<PublicSelectorBean> items) {
		this.context = context;
		// A null list becomes an empty one, so the selector shows no rows instead of failing in
		// getCount.
		this.items = items == null ? new ArrayList<PublicSelectorBean>() : items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PublicSelectorBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows come from the platform layout, whose only view is android.R.id.text1.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(getItem(position).getValue());
		// The colour is set explicitly on every row rather than left to the layout's theme.
		text.setTextColor(0xFF333333);
		return convertView;
	}
}
