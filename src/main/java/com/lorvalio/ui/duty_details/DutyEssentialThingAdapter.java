/*
 * Feeds a grid with one cell per GoodBean, showing name, price and picture. getView inflates
 * item_essential_thing once per recycled cell and caches its three views in a ViewHolder tag. Each
 * bind sets the texts and, when the good names an image, asks the application's image loader to
 * display it from the address that getQnImageUrl builds.
 */
package com.lorvalio.ui.duty_details;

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
import com.lorvalio.bean.GoodBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the essential things (goods) a duty recommends: picture, name and price.
 */
public class DutyEssentialThingAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor's list, kept by reference; getCount and getItem read it
	 * directly.
	 */
	List<GoodBean> list = new ArrayList<GoodBean>();
	LayoutInflater layoutInflater;

	public DutyEssentialThingAdapter(Context context, List<GoodBean> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the cell's root layout_ params are not applied
			// against the grid.
			convertView = layoutInflater.inflate(R.layout.item_essential_thing, null);
			viewHolder.imageViewPic = (ImageView) convertView.findViewById(R.id.imageview_pic);
			viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textview_name);
			viewHolder.textViewPrice = (TextView) convertView.findViewById(R.id.textview_price);
			convertView.setTag(viewHolder);
		} else {
			// Reuse path: the holder set by setTag on first inflation supplies the views without
			// findViewById.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GoodBean good = list.get(position);
		viewHolder.textViewName.setText(good.getName());
		viewHolder.textViewPrice.setText(good.getPrice());
		// Only a non-empty image name starts a load; otherwise the image view is left untouched,
		// which for a recycled cell means it keeps its earlier picture.
		if (!TextUtils.isEmpty(good.getImage())) {
			// The stored image name is first turned into a full address by getQnImageUrl, then
			// loaded asynchronously into this cell's image view.
			LorvalioApplication.getApplication().getImageLoder().displayImage(
					LorvalioApplication.getApplication().getQnImageUrl(good.getImage()), viewHolder.imageViewPic);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageViewPic;
		TextView textViewName;
		TextView textViewPrice;
	}
}
