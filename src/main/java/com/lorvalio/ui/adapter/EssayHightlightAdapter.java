package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.model.EssayHightlightEntry;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the article list: picture, title, outline and date of each article.
 */
public class EssayHightlightAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<EssayHightlightEntry> list;
	private ImageLoader mImageLoadering;

	public EssayHightlightAdapter(Context context, List<EssayHightlightEntry> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_essay_highlight, parent, false);
			holder = new ViewHolder();
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_essay_photo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_essay_title);
			holder.tv_outline = (TextView) convertView.findViewById(R.id.tv_essay_outline);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_essay_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EssayHightlightEntry entry = list.get(position);
		holder.tv_title.setText(entry.getTitle());
		holder.tv_outline.setText(entry.getOutline());
		holder.tv_date.setText(entry.getCreate_time());
		mImageLoadering.displayImage(LorvalioApplication.getApplication().getQnImageUrl(entry.getImage()),
				holder.iv_photo, LorvalioApplication.getApplication().normalOptions(R.drawable.icon_head_male));
		return convertView;
	}

	class ViewHolder {
		ImageView iv_photo;
		TextView tv_title;
		TextView tv_outline;
		TextView tv_date;
	}
}
