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
import com.lorvalio.bean.GeniusBean;

import java.util.List;

/**
 * Grid cells of the talent detections: picture, name and whether it is obtained; cells not yet
 * obtained are shown faded.
 */
public class GeniusListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GeniusBean> list;

	public GeniusListAdapter(Context context, List<GeniusBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_genius, parent, false);
		}
		GeniusBean genius = list.get(position);
		ImageView picture = (ImageView) convertView.findViewById(R.id.iv_genius_picture);
		((TextView) convertView.findViewById(R.id.tv_genius_name)).setText(genius.getName());
		TextView state = (TextView) convertView.findViewById(R.id.tv_genius_state);
		if (genius.isReceived()) {
			state.setText(R.string.genius_received);
		} else if (genius.isObtained()) {
			state.setText(R.string.genius_obtained);
		} else {
			state.setText(R.string.genius_locked);
		}
		convertView.setAlpha(genius.isObtained() ? 1f : 0.5f);
		LorvalioApplication.getApplication().getImageLoder().displayImage(
				LorvalioApplication.getApplication().getQnImageUrl(genius.getPicture()), picture);
		return convertView;
	}
}
