package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.model.TaskCollectionEntry;

import java.util.List;

/**
 * Collected duty rows: title and description.
 */
public class TaskCollectionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TaskCollectionEntry> list;

	public TaskCollectionAdapter(Context context, List<TaskCollectionEntry> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_collection, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_collection_image);
			holder.title = (TextView) convertView.findViewById(R.id.tv_collection_title);
			holder.sub = (TextView) convertView.findViewById(R.id.tv_collection_sub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TaskCollectionEntry entry = list.get(position);
		holder.title.setText(entry.getTitle());
		holder.sub.setText(entry.getInfo());
		holder.image.setVisibility(View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView sub;
	}
}
