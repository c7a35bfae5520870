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
import com.lorvalio.ui.model.BabydiaryBookEntry;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of the child's albums or calendars: cover, name (or year) and creation day.
 */
public class BabydiaryBookAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BabydiaryBookEntry> list;
	private ImageLoader mImageLoadering;

	public BabydiaryBookAdapter(Context context, List<BabydiaryBookEntry> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mImageLoadering = LorvalioApplication.getApplication().getImageLoder();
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
		BabydiaryBookEntry entry = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_babydiary_book, parent, false);
			holder = new ViewHolder();
			holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(TextUtils.isEmpty(entry.getName()) ? entry.getYear() : entry.getName());
		holder.tv_createtime.setText(entry.getCreate_time());
		if (TextUtils.isEmpty(entry.getCover())) {
			holder.iv_cover.setImageResource(R.drawable.img_book_top);
		} else {
			mImageLoadering.displayImage(LorvalioApplication.getApplication().getQnImageUrl(entry.getCover()),
					holder.iv_cover, LorvalioApplication.getApplication().normalOptions(R.drawable.img_book_top));
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView iv_cover;
		public TextView tv_name, tv_createtime;
	}
}
