/*
 * Binds a list of tagged diary image entries to rows that each show one square image, an age text
 * and a content text. getView reuses recycled rows through a ViewHolder kept in the row's tag. It
 * loads images asynchronously through the application's shared ImageLoader.
 */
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
import com.lorvalio.ui.model.BabydiaryTagImageEntry;
import com.lorvalio.ui.widget.SquareImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 标签图片
 *
 */
public class BabydiaryTagImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list is kept by reference, so changes to it show after notifyDataSetChanged.
	 * Every position passed to these methods must lie within its size.
	 */
	private List<BabydiaryTagImageEntry> list; 
	private Context context;
	private ImageLoader mImageLoadering;
	
	public BabydiaryTagImageAdapter(Context context, List<BabydiaryTagImageEntry> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		mImageLoadering = LorvalioApplication.getApplication().getImageLoder();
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
		// The position doubles as the id, so an id follows the slot rather than the entry when the
		// list changes.
		return position;
	}
	
	private class ViewHolder {
		public SquareImageView iv_image;
		public TextView tv_createtime;
		public TextView tv_content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BabydiaryTagImageEntry entry = list.get(position);
		final ViewHolder viewHolder;
		// Only a new row inflates the layout and looks up its children. A recycled row reuses the
		// holder stored in its tag, which avoids repeating the findViewById calls.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.adapter_baby_diary_tag_image, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_image = (SquareImageView) convertView.findViewById(R.id.iv_image);
			viewHolder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still show the previous entry's image, so it is cleared when the
		// URL is empty.
		if (!TextUtils.isEmpty(entry.getUrl())) {
			// The stored URL is passed through the application's getQnImageUrl before loading.
			loadingImage(viewHolder.iv_image, LorvalioApplication.getApplication().getQnImageUrl(entry.getUrl()));
		} else {
			// Cancelling first keeps a request started for a previous entry from filling this
			// reused view after it has been cleared.
			mImageLoadering.cancelDisplayTask(viewHolder.iv_image);
			viewHolder.iv_image.setImageDrawable(null);
		}
		viewHolder.tv_content.setText(entry.getContent());
		viewHolder.tv_createtime.setText(entry.getAge());
		return convertView;
	}
	
	private void loadingImage(ImageView view, String url) {
		mImageLoadering.displayImage(url, view);
	}
	
}
