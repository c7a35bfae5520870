/*
 * Shows lollipop records in a list. The base adapter inflates item_spea_record for each row.
 * createHolder looks up the row's three text views, and bindRow fills them from one record.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.model.SpeaRecordDataStore;

import java.util.List;

/**
 * Lollipop record rows: reason, time and the change (e.g. "+10", "-50").
 */
public class SpeaRecordAdapter extends ListRowAdapter<SpeaRecordDataStore.SpeaRecord, SpeaRecordAdapter.ViewHolder> {

	public SpeaRecordAdapter(Context context, List<SpeaRecordDataStore.SpeaRecord> list) {
		super(context, list, R.layout.item_spea_record);
	}

	@Override
	protected ViewHolder createHolder(View row) {
		ViewHolder holder = new ViewHolder();
		holder.reason = (TextView) row.findViewById(R.id.tv_spea_reason);
		holder.time = (TextView) row.findViewById(R.id.tv_spea_time);
		holder.change = (TextView) row.findViewById(R.id.tv_spea_change);
		return holder;
	}

	@Override
	protected void bindRow(View row, ViewHolder holder, SpeaRecordDataStore.SpeaRecord record, int position) {
		holder.reason.setText(record.getReason());
		holder.time.setText(record.getCreate_time());
		// The change text is shown exactly as the record gives it. Unlike the exchange records, no
		// sign is added here.
		holder.change.setText(record.getSpea());
	}

	/**
	 * The three text views of one row, as createHolder found them, so bindRow needs no lookups.
	 */
	static class ViewHolder {
		TextView reason;
		TextView time;
		TextView change;
	}
}
