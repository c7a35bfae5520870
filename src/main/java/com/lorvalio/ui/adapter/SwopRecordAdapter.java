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
import com.lorvalio.bean.SwopBean;

import java.util.List;

/**
 * Gift exchange record rows: picture, gift name, time and the lollipops spent.
 */
public class SwopRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SwopBean> list;

	public SwopRecordAdapter(Context context, List<SwopBean> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_swop_record, parent, false);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.iv_swop_picture);
			holder.name = (TextView) convertView.findViewById(R.id.tv_swop_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_swop_time);
			holder.spea = (TextView) convertView.findViewById(R.id.tv_swop_spea);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SwopBean swop = list.get(position);
		holder.name.setText(swop.getName());
		holder.time.setText(swop.getCreate_time());
		holder.spea.setText("-" + swop.getSpea());
		LorvalioApplication.getApplication().getImageLoder().displayImage(
				LorvalioApplication.getApplication().getQnImageUrl(swop.getPicture()), holder.picture);
		return convertView;
	}

	static class ViewHolder {
		ImageView picture;
		TextView name;
		TextView time;
		TextView spea;
	}
}
