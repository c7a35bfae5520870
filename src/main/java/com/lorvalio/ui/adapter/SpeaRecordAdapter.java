package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.model.SpeaRecordDataStore;

import java.util.List;

/**
 * Lollipop record rows: reason, time and the change (e.g. "+10", "-50").
 */
public class SpeaRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SpeaRecordDataStore.SpeaRecord> list;

	public SpeaRecordAdapter(Context context, List<SpeaRecordDataStore.SpeaRecord> list) {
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
			convertView = inflater.inflate(R.layout.item_spea_record, parent, false);
			holder = new ViewHolder();
			holder.reason = (TextView) convertView.findViewById(R.id.tv_spea_reason);
			holder.time = (TextView) convertView.findViewById(R.id.tv_spea_time);
			holder.change = (TextView) convertView.findViewById(R.id.tv_spea_change);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SpeaRecordDataStore.SpeaRecord record = list.get(position);
		holder.reason.setText(record.getReason());
		holder.time.setText(record.getCreate_time());
		holder.change.setText(record.getSpea());
		return convertView;
	}

	static class ViewHolder {
		TextView reason;
		TextView time;
		TextView change;
	}
}
