/*
 * Fills item_genius cells without a holder, finding the views on each bind. The talent's name, its
 * state text and its picture come from the bean, and the whole cell is faded when the talent is
 * not obtained.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.GeniusBean;

import java.util.List;

/**
 * Grid cells of the talent detections: picture, name and whether it is obtained; cells not yet
 * obtained are shown faded.
 */
public class GeniusListAdapter extends ListRowAdapter<GeniusBean, Void> {

	public GeniusListAdapter(Context context, List<GeniusBean> list) {
		super(context, list, R.layout.item_genius);
	}

	@Override
	protected void bindRow(View convertView, Void holder, GeniusBean genius, int position) {
		ImageView picture = (ImageView) convertView.findViewById(R.id.iv_genius_picture);
		((TextView) convertView.findViewById(R.id.tv_genius_name)).setText(genius.getName());
		TextView state = (TextView) convertView.findViewById(R.id.tv_genius_state);
		// Received is checked first, so a talent that is both received and obtained shows
		// genius_received.
		if (genius.isReceived()) {
			state.setText(R.string.genius_received);
		} else if (genius.isObtained()) {
			state.setText(R.string.genius_obtained);
		} else {
			state.setText(R.string.genius_locked);
		}
		// Alpha depends only on isObtained: 1 when obtained, 0.5 otherwise. Setting it on every
		// bind undoes a recycled cell's fade.
		convertView.setAlpha(genius.isObtained() ? 1f : 0.5f);
		LorvalioApplication.getApplication().getImageLoder().displayImage(
				LorvalioApplication.getApplication().getQnImageUrl(genius.getPicture()), picture);
	}
}
