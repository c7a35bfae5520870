/*
 * Fills item_baby_list rows through ListRowAdapter. createHolder looks up the three views once for
 * each new row, and bindRow writes the bean's name and birthday and loads its portrait.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.BabyBean;

import java.util.List;

/**
 * Rows of the baby list: avatar, name and birthday of each baby.
 */
public class BabyListAdapter extends ListRowAdapter<BabyBean, BabyListAdapter.ViewHolder> {

	public BabyListAdapter(Context context, List<BabyBean> list) {
		super(context, list, R.layout.item_baby_list);
	}

	@Override
	protected ViewHolder createHolder(View row) {
		ViewHolder holder = new ViewHolder();
		holder.iv_head = (ImageView) row.findViewById(R.id.iv_baby_head);
		holder.tv_name = (TextView) row.findViewById(R.id.tv_baby_name);
		holder.tv_birthday = (TextView) row.findViewById(R.id.tv_baby_birthday);
		return holder;
	}

	@Override
	protected void bindRow(View row, ViewHolder holder, BabyBean bean, int position) {
		holder.tv_name.setText(bean.getName());
		holder.tv_birthday.setText(bean.getBirthday());
		// When the portrait is empty, the default head is set directly, replacing whatever a
		// recycled row showed. Otherwise the stored name is loaded as a round avatar.
		showPortrait(holder.iv_head, bean.getPortrait(), R.drawable.icon_head_male);
	}

	static class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_birthday;
	}
}
