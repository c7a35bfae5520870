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
import com.lorvalio.bean.PostBean;
import com.lorvalio.ui.community.Note;
import com.lorvalio.ui.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of community posts (PostBean or Note items): author, courtyard, text, first image, time.
 * The adapter shows the caller's list itself, so filling that list and notifying is enough.
 * TYPE_AROUND (10001) rows name the post's courtyard; TYPE_COURTYARD (10002) rows are inside one
 * courtyard and leave it out.
 */
public class BloggerPostAdapter extends BaseAdapter {

	public static final int TYPE_AROUND = 10001;
	public static final int TYPE_COURTYARD = 10002;

	private Context context;
	private List<?> list;
	private int type;
	private boolean isSystem;
	private LayoutInflater inflater;

	public BloggerPostAdapter(Context context, List<?> list, int type, boolean isSystem) {
		this.context = context;
		this.list = list == null ? new ArrayList<Object>() : list;
		this.type = type;
		this.isSystem = isSystem;
		this.inflater = LayoutInflater.from(context);
	}

	/** Shows another list (or the same one again) and refreshes the rows. */
	public void setData(List<?> data) {
		this.list = data == null ? new ArrayList<Object>() : data;
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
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
			convertView = inflater.inflate(R.layout.item_blogger_post, parent, false);
			holder = new ViewHolder();
			holder.portrait = (ImageView) convertView.findViewById(R.id.iv_post_portrait);
			holder.name = (TextView) convertView.findViewById(R.id.tv_post_author);
			holder.courtyard = (TextView) convertView.findViewById(R.id.tv_post_courtyard);
			holder.content = (TextView) convertView.findViewById(R.id.tv_post_content);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_post_image);
			holder.time = (TextView) convertView.findViewById(R.id.tv_post_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = "", portrait = "", courtyard = "", content = "", image = "", time = "";
		Object item = getItem(position);
		if (item instanceof PostBean) {
			PostBean post = (PostBean) item;
			if (post.getUser_info() != null) {
				name = post.getUser_info().getName();
				portrait = post.getUser_info().getPortrait();
			}
			if (post.getCourtyard() != null) {
				courtyard = post.getCourtyard().getName();
			}
			content = post.getContent();
			if (post.getFile() != null && post.getFile().size() > 0) {
				image = post.getFile().get(0).getUrl();
			}
			time = post.getCreate_time();
		} else if (item instanceof Note) {
			Note note = (Note) item;
			name = note.authorName;
			portrait = note.authorPortrait;
			courtyard = note.courtyardName;
			content = note.content;
			image = note.firstImg;
			time = note.createTime;
		}
		holder.name.setText(name);
		holder.courtyard.setText(courtyard);
		holder.courtyard.setVisibility(type == TYPE_AROUND && !isSystem && !TextUtils.isEmpty(courtyard) ? View.VISIBLE : View.GONE);
		holder.content.setText(content);
		holder.time.setText(TextUtils.isEmpty(time) ? "" : TimeFormatter.formatTime(time));
		LorvalioApplication app = LorvalioApplication.getApplication();
		holder.portrait.setImageResource(R.drawable.head_default_small);
		if (!TextUtils.isEmpty(portrait)) {
			app.getImageLoder().displayImage(imageUrl(portrait), holder.portrait, app.normalOptions(R.drawable.head_default_small));
		}
		if (TextUtils.isEmpty(image)) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			app.getImageLoder().displayImage(imageUrl(image), holder.image);
		}
		return convertView;
	}

	/** Absolute addresses as they are; stored keys through the image server. */
	static String imageUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
			return url;
		}
		return LorvalioApplication.getApplication().getQnImageUrl(url);
	}

	static class ViewHolder {
		ImageView portrait;
		TextView name;
		TextView courtyard;
		TextView content;
		ImageView image;
		TextView time;
	}
}
