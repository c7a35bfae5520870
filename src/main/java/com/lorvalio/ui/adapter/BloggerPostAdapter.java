/*
 * Draws item_blogger_post rows for a mixed list in which each item is either a PostBean or a Note.
 * bindRow copies the fields of either kind into six strings and then fills the views the same way
 * for both. setData and clear change the list the base adapter reads and then notify, so the rows
 * redraw. The type and isSystem fields, fixed at construction, decide only whether the courtyard
 * line shows.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
public class BloggerPostAdapter extends ListRowAdapter<Object, BloggerPostAdapter.ViewHolder> {

	public static final int TYPE_AROUND = 10001;
	public static final int TYPE_COURTYARD = 10002;

	private Context context;
	private int type;
	/**
	 * When true, the courtyard name is hidden on every row, whatever the type.
	 */
	private boolean isSystem;

	public BloggerPostAdapter(Context context, List<?> list, int type, boolean isSystem) {
		// A null list becomes an empty one, so getCount returns 0 before any data arrives.
		super(context, list == null ? new ArrayList<Object>() : list, R.layout.item_blogger_post);
		this.context = context;
		this.type = type;
		this.isSystem = isSystem;
	}

	/** Shows another list (or the same one again) and refreshes the rows. */
	public void setData(List<?> data) {
		// The reference is replaced, not copied, so later changes the caller makes to data show on
		// the next notify.
		this.list = data == null ? new ArrayList<Object>() : data;
		notifyDataSetChanged();
	}

	public void clear() {
		// Empties the list currently shown; when that is the caller's list, the caller's list is
		// emptied too.
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	protected ViewHolder createHolder(View row) {
		ViewHolder holder = new ViewHolder();
		holder.portrait = (ImageView) row.findViewById(R.id.iv_post_portrait);
		holder.name = (TextView) row.findViewById(R.id.tv_post_author);
		holder.courtyard = (TextView) row.findViewById(R.id.tv_post_courtyard);
		holder.content = (TextView) row.findViewById(R.id.tv_post_content);
		holder.image = (ImageView) row.findViewById(R.id.iv_post_image);
		holder.time = (TextView) row.findViewById(R.id.tv_post_time);
		return holder;
	}

	@Override
	protected void bindRow(View row, ViewHolder holder, Object item, int position) {
		// Every field starts as "", so an item of any other type draws an empty row, and a missing
		// user, courtyard or file leaves only that field empty.
		String name = "", portrait = "", courtyard = "", content = "", image = "", time = "";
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
			// Only the first attached file is shown.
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
		// Example: a TYPE_AROUND row, with isSystem false and a courtyard name, shows that name. A
		// TYPE_COURTYARD row, or one with an empty name, hides the line.
		holder.courtyard.setVisibility(type == TYPE_AROUND && !isSystem && !TextUtils.isEmpty(courtyard) ? View.VISIBLE : View.GONE);
		holder.content.setText(content);
		// A null or empty time shows nothing instead of being handed to TimeFormatter.
		holder.time.setText(TextUtils.isEmpty(time) ? "" : TimeFormatter.formatTime(time));
		// The small default head stays when the author has no portrait; showImage below hides the
		// post picture entirely when there is none.
		showPicture(holder.portrait, portrait, R.drawable.head_default_small);
		showImage(holder.image, image);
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
