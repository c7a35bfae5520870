/*
 * Shows local image files in a grid grouped under sticky headers, each header giving a date and
 * the time elapsed since it. mode controls the selection overlay. In mode 1 each cell shows a
 * badge, empty or carrying its 1-based place in the selection, and in mode 0 the overlay is
 * hidden. changeState and initVector update itemPosi and pathList together. getSelectedItem
 * returns the chosen paths.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.model.GridItem;
import com.lorvalio.ui.widget.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StickyGridAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<GridItem> list;
	/**
	 * Set only through initVector. getView handles 0 and 1; any other value leaves the overlay as
	 * the recycled view had it.
	 */
	private int mode ; 

	private ImageLoader mImageLoadering;
	private List<Integer> itemPosi = new ArrayList<Integer>();
	private ArrayList<String> pathList = new ArrayList<String>();
	public StickyGridAdapter(Context context, List<GridItem> list) {
		this.list = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageLoadering = LorvalioApplication.getApplication().getImageLoder();
		mode = 0 ;
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public TextView tv_num;
		public View view_selected;
	}

	public static class HeaderViewHolder {
		public TextView left_header;
		public TextView right_header;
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
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.grid_item, parent, false);
			mViewHolder.mImageView = (MyImageView) convertView
					.findViewById(R.id.grid_item);
			mViewHolder.view_selected = (View) convertView
					.findViewById(R.id.view_selected);
			mViewHolder.tv_num = (TextView) convertView
					.findViewById(R.id.tv_num);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		String path = "file:///" + list.get(position).getPath();
		mImageLoadering.displayImage(path, mViewHolder.mImageView,
				LorvalioApplication.getApplication().normalOptions(
						R.drawable.friends_sends_pictures_no), null);
		if (mode == 1) {
			mViewHolder.view_selected.setVisibility(View.VISIBLE);
			mViewHolder.tv_num.setVisibility(View.VISIBLE);
			if (itemPosi.contains(position)) {
				// indexOf gives selection order, so an item chosen second shows 2 whatever its
				// grid position.
				mViewHolder.tv_num.setText("" + (itemPosi.indexOf(position) + 1));
				mViewHolder.tv_num.setBackgroundResource(R.drawable.sticky_item_selected);
			} else {
				mViewHolder.tv_num.setText("");
				mViewHolder.tv_num.setBackgroundResource(R.drawable.sticky_item_unselect);
			}
		} else if (mode == 0) {
			mViewHolder.view_selected.setVisibility(View.GONE);
			mViewHolder.tv_num.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Builds an age-style string from the parsed date to now. If parsing fails, startDT keeps the
	 * current time, days is 0 and the result is empty.
	 */
	private String getGapString(String startDate) {
		SimpleDateFormat dft = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar startDT = Calendar.getInstance();
		try {
			startDT.setTime(dft.parse(startDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar endDT = Calendar.getInstance();
		// Whole days between the two instants, at 86,400,000 ms per day.
		int days = (int)((endDT.getTime().getTime()-startDT.getTime().getTime())/(24*60*60*1000));		
		StringBuffer str = new StringBuffer();
		// Years and months are approximated as 365 and 30 days. For 400 days: 1岁, remainder 35,
		// then 1个月, remainder 5, then 5天, giving 1岁1个月5天.
		if (days/365>0) {
			str.append(days/365 + "岁");
			days %= 365;
		}
		if (days/30>0) {
			str.append(days/30 + "个月");
			days %= 30;
		}
		if (days>0) {
			str.append(days + "天");
		}
		return str.toString();
	}
	

	@Override
	public long getHeaderId(int position) {
		// Items with the same section value are grouped under one header.
		return list.get(position).getSection();
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();

			convertView = mInflater.inflate(R.layout.header, parent, false);
			mHeaderHolder.left_header = (TextView) convertView
					.findViewById(R.id.left_header);
			mHeaderHolder.right_header = (TextView) convertView
					.findViewById(R.id.right_header);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		mHeaderHolder.left_header.setText(list.get(position).getTime());
		mHeaderHolder.right_header.setText(getGapString(list.get(position).getTime()));
		return convertView;
	}

	
	/**
	 * In multi-choose mode it toggles the item, counting the limit in items rather than photos.
	 * Otherwise it replaces the whole selection with this single item.
	 */
	public void changeState(int limit, int position, boolean multiChoose) {
		String path = list.get(position).getPath();
		if (multiChoose) {
			if (itemPosi.contains(position)) {
				// The Object cast removes by value, not by index.
				itemPosi.remove((Object)position);
				pathList.remove(path);
			} else {
				if (itemPosi.size() >= limit) {
					Toast.makeText(mContext, "亲，最多只能选" + limit + "张照片哦~~", Toast.LENGTH_LONG).show();
				} else {
					itemPosi.add(position);
					pathList.add(path);
				}
			}
			notifyDataSetChanged();

		} else {
			// Single choice clears both lists first, so exactly one item stays selected.
			itemPosi.clear();
			pathList.clear();
			itemPosi.add(position);
			pathList.add(path);
		}
	}

	/**
	 * Switches mode and drops every selection, then redraws so the overlay matches the new mode.
	 */
	public void initVector(int mode) {
		this.mode = mode ;
		itemPosi.clear();
		pathList.clear();
		notifyDataSetChanged();
	}

	public ArrayList<String> getSelectedItem() {
		return pathList;
	}
}
