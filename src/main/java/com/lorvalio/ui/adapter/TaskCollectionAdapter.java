/*
 * Shows collected duties in the shared collection row. The title and info texts are filled, and
 * the row's image is hidden.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.ui.model.TaskCollectionEntry;

import java.util.List;

/**
 * Collected duty rows: title and description.
 */
public class TaskCollectionAdapter extends CollectionRowAdapter<TaskCollectionEntry> {

	public TaskCollectionAdapter(Context context, List<TaskCollectionEntry> list) {
		super(context, list);
	}

	@Override
	protected void bindRow(TaskCollectionEntry entry, ImageView image, TextView title, TextView sub) {
		title.setText(entry.getTitle());
		sub.setText(entry.getInfo());
		// Duty rows have no picture, so the shared row's image view is hidden.
		image.setVisibility(View.GONE);
	}
}
