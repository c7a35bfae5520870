/*
 * Feeds a ListView with one row per RespondBean. getCount and getItem read the list passed in.
 * getView inflates item_duty_anwser once per recycled row and keeps its two text views in a
 * ViewHolder tag, so a later bind only sets the respond text and the description.
 */
package com.lorvalio.ui.duty_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.RespondBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a duty's answer options: the option and its explanation.
 */
public class DutyAnswerAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list, kept by reference, so changes the
	 * caller makes show after notifyDataSetChanged.
	 */
	List<RespondBean> list = new ArrayList<RespondBean>();
	LayoutInflater layoutInflater;

	public DutyAnswerAdapter(Context context, List<RespondBean> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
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
		// Ids are plain positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the layout_ params on the row's root are not
			// resolved against the list.
			convertView = layoutInflater.inflate(R.layout.item_duty_anwser, null);
			viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textview_title);
			viewHolder.textViewContent = (TextView) convertView.findViewById(R.id.textview_content);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its ViewHolder tag from the branch above, so no view
			// lookups happen here.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textViewTitle.setText(list.get(position).getRespond());
		viewHolder.textViewContent.setText(list.get(position).getDescription());
		return convertView;
	}

	class ViewHolder {
		TextView textViewTitle;
		TextView textViewContent;
	}
}
