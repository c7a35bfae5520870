package com.lorvalio.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;

import java.util.List;

/**
 * Rows of the item_collection layout (a picture, a title and a line below it) over a list of
 * entries; each adapter fills a row from its entry in {@link #bindRow}.
 */
public abstract class CollectionRowAdapter<E> extends BaseAdapter {

	protected LayoutInflater inflater;
	private List<E> list;

	public CollectionRowAdapter(Context context, List<E> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/** Fills one row's views from its entry. */
	protected abstract void bindRow(E entry, ImageView image, TextView title, TextView sub);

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
		bindRow(list.get(position), holder.image, holder.title, holder.sub);
		return convertView;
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

	static String imageUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
			return url;
		}
		return LorvalioApplication.getApplication().getQnImageUrl(url);
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView sub;
	}
}
