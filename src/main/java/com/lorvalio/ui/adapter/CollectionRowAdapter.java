/*
 * Gives every collection list the item_collection row. createHolder finds the picture, title and
 * sub views once for each new row. The final bindRow unpacks the holder and passes those views
 * with the entry to the subclass's four-argument bindRow. Subclasses decide what each view shows,
 * including hiding the picture.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;

import java.util.List;

/**
 * Rows of the item_collection layout (a picture, a title and a line below it) over a list of
 * entries; each adapter fills a row from its entry in {@link #bindRow}.
 */
public abstract class CollectionRowAdapter<E> extends ListRowAdapter<E, CollectionRowAdapter.ViewHolder> {

	public CollectionRowAdapter(Context context, List<E> list) {
		super(context, list, R.layout.item_collection);
	}

	/** Fills one row's views from its entry. */
	protected abstract void bindRow(E entry, ImageView image, TextView title, TextView sub);

	@Override
	protected ViewHolder createHolder(View row) {
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) row.findViewById(R.id.iv_collection_image);
		holder.title = (TextView) row.findViewById(R.id.tv_collection_title);
		holder.sub = (TextView) row.findViewById(R.id.tv_collection_sub);
		return holder;
	}

	@Override
	protected void bindRow(View row, ViewHolder holder, E entry, int position) {
		// The row and its position are not passed on; subclasses see only the entry and the three
		// views.
		bindRow(entry, holder.image, holder.title, holder.sub);
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView sub;
	}
}
