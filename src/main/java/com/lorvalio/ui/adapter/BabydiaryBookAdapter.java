/*
 * Fills adapter_babydiary_book cells through ListRowAdapter. createHolder finds the cover, name
 * and time views once for each new cell. bindRow then writes an entry's label and creation time
 * and picks the cover source.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.model.BabydiaryBookEntry;

import java.util.List;

/**
 * Grid of the child's albums or calendars: cover, name (or year) and creation day.
 */
public class BabydiaryBookAdapter extends ListRowAdapter<BabydiaryBookEntry, BabydiaryBookAdapter.ViewHolder> {

	public BabydiaryBookAdapter(Context context, List<BabydiaryBookEntry> list) {
		super(context, list, R.layout.adapter_babydiary_book);
	}

	@Override
	protected ViewHolder createHolder(View row) {
		ViewHolder holder = new ViewHolder();
		holder.iv_cover = (ImageView) row.findViewById(R.id.iv_cover);
		holder.tv_name = (TextView) row.findViewById(R.id.tv_name);
		holder.tv_createtime = (TextView) row.findViewById(R.id.tv_createtime);
		return holder;
	}

	@Override
	protected void bindRow(View row, ViewHolder holder, BabydiaryBookEntry entry, int position) {
		// An entry whose name is null or empty shows its year instead.
		holder.tv_name.setText(TextUtils.isEmpty(entry.getName()) ? entry.getYear() : entry.getName());
		holder.tv_createtime.setText(entry.getCreate_time());
		// A cover key goes through getQnImageUrl to become an address. Without one, the book-top
		// picture is set directly, so a recycled cell does not keep another book's cover.
		if (TextUtils.isEmpty(entry.getCover())) {
			holder.iv_cover.setImageResource(R.drawable.img_book_top);
		} else {
			LorvalioApplication.getApplication().getImageLoder().displayImage(LorvalioApplication.getApplication().getQnImageUrl(entry.getCover()),
					holder.iv_cover, LorvalioApplication.getApplication().normalOptions(R.drawable.img_book_top));
		}
	}

	static class ViewHolder {
		public ImageView iv_cover;
		public TextView tv_name, tv_createtime;
	}
}
