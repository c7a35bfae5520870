/*
 * A screen that lists commodities with picture, details and price, plus a back image that finishes
 * it. initView fills the list with five identical sample entries and hands it to CommodityAdapter.
 * The adapter inflates rows from item_commodity, reuses recycled rows through ViewHolder tags and
 * loads each picture through the application's image loader.
 */
package com.lorvalio.ui.duty_details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.CommodityBean;
import com.lorvalio.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CommodityListActivity extends BaseActivity implements View.OnClickListener{
	ImageView imageViewBack;
	TextView textViewTitle;
	ListView listView;
	/**
	 * The adapter keeps this same list object, so entries added here appear after
	 * notifyDataSetChanged.
	 */
	List<CommodityBean> listCommodity = new ArrayList<CommodityBean>();
	CommodityAdapter commodityAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_list);
		initView(this);
	}
	private void initView(Context context){
		imageViewBack = (ImageView) findViewById(R.id.imageview_back);
		imageViewBack.setOnClickListener(this);
		textViewTitle = (TextView) findViewById(R.id.textview_title);
		textViewTitle.setText(getResources().getString(R.string.commodity_list));
		listView = (ListView) findViewById(R.id.listview_commodity);
		// Adds five sample entries with the same id and fields, so every row looks alike.
		for (int i = 0; i < 5; i++) {
			CommodityBean commodityBean = new CommodityBean();
			commodityBean.setId("1");
			commodityBean.setName("Name");
			commodityBean.setDetails("Details1");
			commodityBean.setPrice("price1");
			commodityBean.setPic("Pic");
			listCommodity.add(commodityBean);
		}
		commodityAdapter = new CommodityAdapter(listCommodity);
		listView.setAdapter(commodityAdapter);
	}
	@Override
	public void onClick(View v) {
		// Only the back image is handled; any other id does nothing.
		switch (v.getId()) {
		case R.id.imageview_back:
			finish();
			break;
		}
	}
	
	
	class CommodityAdapter extends BaseAdapter{
		List<CommodityBean> list = new ArrayList<CommodityBean>();
		public CommodityAdapter(List<CommodityBean> list) {
			this.list = list;
			// An inflater from the base context, used for every new row.
			layoutInflater = LayoutInflater.from(getBaseContext());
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
			// The id is just the row position, not the commodity id, which here is "1" for all
			// entries.
			return position;
		}
		LayoutInflater layoutInflater;
		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			// A new row is inflated and its views cached in a ViewHolder only when there is no
			// recycled row to reuse; either way the row is then filled from its commodity.
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_commodity, null);
				viewHolder.imageViewPic = (ImageView) convertView.findViewById(R.id.imageview_pic);
				viewHolder.textViewDetails = (TextView) convertView.findViewById(R.id.textview_details);
				viewHolder.textViewPrice = (TextView) convertView.findViewById(R.id.textview_price);
				viewHolder.imageViewBuy = (ImageView) convertView.findViewById(R.id.imageview_buy);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CommodityBean commodityBean = list.get(position);
			// The application turns the picture field into a full URL. The loader then sets the
			// image on this row's ImageView, which may belong to a recycled row.
			LorvalioApplication.getApplication().getImageLoder().displayImage(LorvalioApplication.getApplication().getImageUrl(commodityBean.getPic()), viewHolder.imageViewPic);
			viewHolder.textViewDetails.setText(commodityBean.getDetails());
			viewHolder.textViewPrice.setText(commodityBean.getPrice());
			return convertView;
		}
	}
	/**
	 * Holds one row's views so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		ImageView imageViewPic;
		TextView textViewDetails;
		TextView textViewPrice;
		ImageView imageViewBuy;
	}
}
