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
import com.lorvalio.ui.model.MyCollectionEntry;

import java.util.List;

/**
 * Collected article rows: picture, title and outline.
 */
public class MyCollectionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MyCollectionEntry> list;

	public MyCollectionAdapter(Context context, List<MyCollectionEntry> list) {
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
			convertView = inflater.inflate(R.layout.item_collection, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_collection_image);
			holder.title = (TextView) convertView.findViewById(R.id.tv_collection_title);
			holder.sub = (TextView) convertView.findViewById(R.id.tv_collection_sub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCollectionEntry entry = list.get(position);
		holder.title.setText(entry.getTitle());
		holder.sub.setText(entry.getOutline());
		String image = entry.getImage();
		if (TextUtils.isEmpty(image)) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			LorvalioApplication.getApplication().getImageLoder().displayImage(imageUrl(image), holder.image);
		}
		return convertView;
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
