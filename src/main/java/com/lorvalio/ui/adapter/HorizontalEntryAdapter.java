/*
 * Fills item_horizontal_entry cells without a holder, finding the icon, name and distance views on
 * each bind and filling them from the VillageEntry.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.base.VillageEntry;

import java.util.ArrayList;

/**
 * Courtyards around the user in the around header: the bee icon (active or not yet active), the
 * name and the distance.
 */
public class HorizontalEntryAdapter extends ListRowAdapter<VillageEntry, Void> {

	public HorizontalEntryAdapter(Context context, ArrayList<VillageEntry> entries) {
		// A null list becomes an empty one, so the header shows no cells instead of failing in
		// getCount.
		super(context, entries == null ? new ArrayList<VillageEntry>() : entries, R.layout.item_horizontal_entry);
	}

	@Override
	protected void bindRow(View convertView, Void holder, VillageEntry entry, int position) {
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_entry_icon);
		TextView name = (TextView) convertView.findViewById(R.id.tv_entry_name);
		TextView distance = (TextView) convertView.findViewById(R.id.tv_entry_distance);
		// Active needs both a courtyard id and status 1; for example, status 1 with an empty id
		// still shows the inactive bee.
		boolean active = !TextUtils.isEmpty(entry.getCourtyardId()) && entry.getStatus() == 1;
		icon.setImageResource(active ? R.drawable.ic_bee_active_normal : R.drawable.ic_bee_inactive_normal);
		name.setText(entry.getName());
		// The distance is shown as given with " m" appended, so "350" becomes "350 m"; an empty
		// one shows nothing.
		distance.setText(TextUtils.isEmpty(entry.getDistance()) ? "" : entry.getDistance() + " m");
	}
}
