/*
 * Fills item_essay_highlight rows through ListRowAdapter. createHolder finds the photo, title,
 * outline and date views once for each new row. bindRow writes the entry's texts and loads its
 * picture through the image server.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.model.EssayHightlightEntry;

import java.util.List;

/**
 * Rows of the article list: picture, title, outline and date of each article.
 */
public class EssayHightlightAdapter extends ListRowAdapter<EssayHightlightEntry, EssayHightlightAdapter.ViewHolder> {

	public EssayHightlightAdapter(Context context, List<EssayHightlightEntry> list) {
		super(context, list, R.layout.item_essay_highlight);
	}

	@Override
	protected ViewHolder createHolder(View row) {
		ViewHolder holder = new ViewHolder();
		holder.iv_photo = (ImageView) row.findViewById(R.id.iv_essay_photo);
		holder.tv_title = (TextView) row.findViewById(R.id.tv_essay_title);
		holder.tv_outline = (TextView) row.findViewById(R.id.tv_essay_outline);
		holder.tv_date = (TextView) row.findViewById(R.id.tv_essay_date);
		return holder;
	}

	@Override
	protected void bindRow(View row, ViewHolder holder, EssayHightlightEntry entry, int position) {
		holder.tv_title.setText(entry.getTitle());
		holder.tv_outline.setText(entry.getOutline());
		holder.tv_date.setText(entry.getCreate_time());
		// Unlike showImage, the image key always goes through getQnImageUrl, and the photo view is
		// left visible even when the entry has no image. icon_head_male is the drawable given to
		// normalOptions.
		LorvalioApplication.getApplication().getImageLoder().displayImage(LorvalioApplication.getApplication().getQnImageUrl(entry.getImage()),
				holder.iv_photo, LorvalioApplication.getApplication().normalOptions(R.drawable.icon_head_male));
	}

	static class ViewHolder {
		ImageView iv_photo;
		TextView tv_title;
		TextView tv_outline;
		TextView tv_date;
	}
}
