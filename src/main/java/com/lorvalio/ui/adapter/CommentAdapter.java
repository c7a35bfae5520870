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
import com.lorvalio.bean.CommentBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of an article's comment list: the commenter's avatar and name, the time and the comment.
 */
public class CommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CommentBean> list;
	private ImageLoader mImageLoadering;

	public CommentAdapter(Context context, List<CommentBean> list) {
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
			convertView = mInflater.inflate(R.layout.item_article_comment, parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_comment_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentBean bean = list.get(position);
		holder.tv_name.setText(bean.getName());
		holder.tv_time.setText(bean.getCreate_time());
		holder.tv_content.setText(bean.getComment());
		int defaultHead = R.drawable.icon_head_male;
		if (TextUtils.isEmpty(bean.getPortrait())) {
			holder.iv_head.setImageResource(defaultHead);
		} else {
			mImageLoadering.displayImage(LorvalioApplication.getApplication().getQnImageUrl(bean.getPortrait()),
					holder.iv_head, LorvalioApplication.getApplication().circleOptions(defaultHead));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
	}
}
