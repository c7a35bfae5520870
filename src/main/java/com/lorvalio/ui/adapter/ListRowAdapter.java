/*
 * Supplies the getView flow and the image helpers shared by the row adapters. getView inflates the
 * layout only when no recycled view is offered and calls createHolder only for that new view,
 * storing a non-null holder as the tag. It then hands the view, its holder and the entry at the
 * position to bindRow. The static helpers load an image key, or a full address, through the
 * application's image loader. They differ in what they show when there is no image.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvalio.LorvalioApplication;

import java.util.List;

/**
 * A list adapter whose rows are one layout over the caller's list of entries: a row's views are
 * found once ({@link #createHolder}, kept as the row's tag) and filled from its entry
 * ({@link #bindRow}). H is the adapter's view holder (Void for adapters that keep none).
 */
public abstract class ListRowAdapter<E, H> extends BaseAdapter {

	protected LayoutInflater inflater;
	/**
	 * The caller's list itself is held, so changes to it show after notifyDataSetChanged;
	 * subclasses may also replace it.
	 */
	protected List<? extends E> list;
	private final int layout;

	protected ListRowAdapter(Context context, List<? extends E> list, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.layout = layout;
	}

	/** Finds a new row's views; null (the default) keeps no holder. */
	protected H createHolder(View row) {
		return null;
	}

	/** Fills one row from its entry; holder is the one createHolder gave for the row. */
	protected abstract void bindRow(View row, H holder, E entry, int position);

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
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		H holder;
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			// A recycled row gets back the holder stored as its tag; when createHolder returns
			// null, no tag is stored here and the holder passed to bindRow is whatever tag the
			// view carries.
			holder = createHolder(convertView);
			if (holder != null) {
				convertView.setTag(holder);
			}
		} else {
			// Unchecked cast: this class sets the tag only from createHolder, so it is an H or
			// null.
			holder = (H) convertView.getTag();
		}
		// The position comes straight from the list view, so it must be below list.size().
		bindRow(convertView, holder, list.get(position), position);
		return convertView;
	}

	/** Absolute addresses as they are; stored keys through the image server. */
	static String imageUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
			return url;
		}
		return LorvalioApplication.getApplication().getQnImageUrl(url);
	}

	/** Shows the picture (a stored name or a full address), or hides the view when there is none. */
	protected static void showImage(ImageView view, String image) {
		if (TextUtils.isEmpty(image)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			LorvalioApplication.getApplication().getImageLoder().displayImage(imageUrl(image), view);
		}
	}

	/** The default picture, replaced by the one named (a stored name or a full address) when there is one. */
	protected static void showPicture(ImageView view, String image, int defaultImage) {
		// The default is set first, so while the load runs, a recycled view shows it rather than
		// another row's picture.
		view.setImageResource(defaultImage);
		if (!TextUtils.isEmpty(image)) {
			LorvalioApplication app = LorvalioApplication.getApplication();
			app.getImageLoder().displayImage(imageUrl(image), view, app.normalOptions(defaultImage));
		}
	}

	/** A round avatar from its stored name, or the default head when there is none. */
	protected static void showPortrait(ImageView view, String portrait, int defaultHead) {
		if (TextUtils.isEmpty(portrait)) {
			view.setImageResource(defaultHead);
		} else {
			LorvalioApplication.getApplication().getImageLoder().displayImage(LorvalioApplication.getApplication().getQnImageUrl(portrait),
					view, LorvalioApplication.getApplication().circleOptions(defaultHead));
		}
	}
}
