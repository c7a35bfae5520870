/*
 * Fills each collection row from an article entry: title, outline below it, and its picture.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.ui.model.MyCollectionEntry;

import java.util.List;

/**
 * Collected article rows: picture, title and outline.
 */
public class MyCollectionAdapter extends CollectionRowAdapter<MyCollectionEntry> {

	public MyCollectionAdapter(Context context, List<MyCollectionEntry> list) {
		super(context, list);
	}

	@Override
	protected void bindRow(MyCollectionEntry entry, ImageView image, TextView title, TextView sub) {
		title.setText(entry.getTitle());
		sub.setText(entry.getOutline());
		// showImage hides the picture when the entry has none and otherwise loads it, sending a
		// stored key through the image server.
		showImage(image, entry.getImage());
	}
}
