/*
 * Fills each collection row from a music entry: its type name as title and its listen count below;
 * the picture view is hidden.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.model.MusicCollectionEntry;

import java.util.List;

/**
 * Collected music and story card rows: name and listen count.
 */
public class MusicCollectionAdapter extends CollectionRowAdapter<MusicCollectionEntry> {

	public MusicCollectionAdapter(Context context, List<MusicCollectionEntry> list) {
		super(context, list);
	}

	@Override
	protected void bindRow(MusicCollectionEntry entry, ImageView image, TextView title, TextView sub) {
		title.setText(entry.getMusic_type_name());
		// Example: 12 listens shows 12, a space and the listen_times text.
		sub.setText(entry.getListen_times() + " " + inflater.getContext().getString(R.string.listen_times));
		image.setVisibility(View.GONE);
	}
}
