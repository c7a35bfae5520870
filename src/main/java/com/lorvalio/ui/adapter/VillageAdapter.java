/*
 * Shows the joined courtyards. The holder type is Void, so bindRow finds the cover, name, member
 * count and unread views again on every bind instead of caching them.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.base.VillageEntry;

import java.util.List;

/**
 * The courtyards the user joined: cover, name, member count and the unread badge. Shows the
 * caller's list itself.
 */
public class VillageAdapter extends ListRowAdapter<VillageEntry, Void> {

	public VillageAdapter(Context context, List<VillageEntry> villages) {
		super(context, villages, R.layout.item_village);
	}

	@Override
	protected void bindRow(View convertView, Void holder, VillageEntry entry, int position) {
		ImageView cover = (ImageView) convertView.findViewById(R.id.iv_village_cover);
		TextView name = (TextView) convertView.findViewById(R.id.tv_village_name);
		TextView people = (TextView) convertView.findViewById(R.id.tv_village_people);
		TextView unread = (TextView) convertView.findViewById(R.id.tv_village_unread);
		name.setText(entry.getName());
		// The word is fixed text, not a resource: 12 people reads "12 members".
		people.setText(entry.getPeople() + " members");
		// The badge is shown only for a count above zero. Its text is set even when it is hidden.
		unread.setVisibility(entry.getUnread() > 0 ? View.VISIBLE : View.GONE);
		unread.setText(String.valueOf(entry.getUnread()));
		// The cover key and the default community drawable are both passed to the base adapter's
		// showPicture.
		showPicture(cover, entry.getCover(), R.drawable.img_community_default);
	}
}
