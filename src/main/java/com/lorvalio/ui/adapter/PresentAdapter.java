package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.PresentBean;

import java.util.List;

/**
 * Gift rows: picture, name, price in lollipops and an exchange button whose tap goes to the
 * action listener (the row tap itself goes to the list's item click listener).
 */
public class PresentAdapter extends BaseAdapter {

	/** The exchange button of a row was tapped. */
	public interface ActionListener {
		void onAction(PresentBean present);
	}

	private LayoutInflater inflater;
	private List<PresentBean> list;
	private Context context;
	private ActionListener actionListener;

	public PresentAdapter(Context context, List<PresentBean> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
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
			convertView = inflater.inflate(R.layout.item_present, parent, false);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.iv_present_picture);
			holder.name = (TextView) convertView.findViewById(R.id.tv_present_name);
			holder.spea = (TextView) convertView.findViewById(R.id.tv_present_spea);
			holder.exchange = (Button) convertView.findViewById(R.id.btn_present_exchange);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PresentBean present = list.get(position);
		holder.name.setText(present.getName());
		holder.spea.setText(context.getString(R.string.present_need_spea, present.getSpea()));
		LorvalioApplication.getApplication().getImageLoder().displayImage(
				LorvalioApplication.getApplication().getQnImageUrl(present.getPicture()), holder.picture);
		holder.exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onAction(present);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView picture;
		TextView name;
		TextView spea;
		Button exchange;
	}
}
