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
import com.lorvalio.bean.BabyBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the baby list: avatar, name and birthday of each baby.
 */
public class BabyListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<BabyBean> list;
	private ImageLoader mImageLoadering;

	public BabyListAdapter(Context context, List<BabyBean> list) {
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
			convertView = mInflater.inflate(R.layout.item_baby_list, parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_baby_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_baby_name);
			holder.tv_birthday = (TextView) convertView.findViewById(R.id.tv_baby_birthday);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BabyBean bean = list.get(position);
		holder.tv_name.setText(bean.getName());
		holder.tv_birthday.setText(bean.getBirthday());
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
		TextView tv_birthday;
	}
}
