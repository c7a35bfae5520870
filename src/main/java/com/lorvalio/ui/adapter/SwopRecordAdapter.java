/*
 * Shows gift exchange records in a list. The base adapter inflates item_swop_record for each row,
 * and createHolder caches its picture and three text views. bindRow fills the texts from one
 * SwopBean and starts an image load for the picture.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.SwopBean;

import java.util.List;

/**
 * Gift exchange record rows: picture, gift name, time and the lollipops spent.
 */
public class SwopRecordAdapter extends ListRowAdapter<SwopBean, SwopRecordAdapter.ViewHolder> {

	public SwopRecordAdapter(Context context, List<SwopBean> list) {
		super(context, list, R.layout.item_swop_record);
	}

	@Override
	protected ViewHolder createHolder(View row) {
		ViewHolder holder = new ViewHolder();
		holder.picture = (ImageView) row.findViewById(R.id.iv_swop_picture);
		holder.name = (TextView) row.findViewById(R.id.tv_swop_name);
		holder.time = (TextView) row.findViewById(R.id.tv_swop_time);
		holder.spea = (TextView) row.findViewById(R.id.tv_swop_spea);
		return holder;
	}

	@Override
	protected void bindRow(View row, ViewHolder holder, SwopBean swop, int position) {
		holder.name.setText(swop.getName());
		holder.time.setText(swop.getCreate_time());
		// A minus is always put in front, so a spea of 30 reads "-30".
		holder.spea.setText("-" + swop.getSpea());
		// The application turns the stored picture key into a full image URL, and its image loader
		// fills the row's image view with it.
		LorvalioApplication.getApplication().getImageLoder().displayImage(
				LorvalioApplication.getApplication().getQnImageUrl(swop.getPicture()), holder.picture);
	}

	static class ViewHolder {
		ImageView picture;
		TextView name;
		TextView time;
		TextView spea;
	}
}
