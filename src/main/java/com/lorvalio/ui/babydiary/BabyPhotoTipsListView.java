/*
 * A LinearLayout that inflates a list layout into itself and fills its ListView from a list of
 * TipsBean given at construction. The list is passed once to an adapter that shows each bean's tag
 * as a row, and nothing in this class replaces it afterwards.
 */
package com.lorvalio.ui.babydiary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.TipsBean;

import java.util.ArrayList;
import java.util.List;

public class BabyPhotoTipsListView extends LinearLayout {

	/**
	 * The empty initial list is overwritten in the constructor before initView reads the field.
	 */
	List<TipsBean> list = new ArrayList<TipsBean>();
	BabyPhotoTipsAdapter photoTipsAdapter;
	ListView listViewTips;

	public BabyPhotoTipsListView(Context context, AttributeSet attrs, List<TipsBean> list) {
		super(context, attrs);
		// Must be assigned before initView, because the adapter is built from this field.
		this.list = list;
		initView(context);
	}

	public BabyPhotoTipsListView(Context context, List<TipsBean> list) {
		// Passes null attributes, so this constructor suits creation from code rather than from
		// XML.
		this(context, null, list);
	}

	private void initView(Context context) {
		// Inflated into this layout, so the list inflated here is a child of this view.
		View view = LayoutInflater.from(context).inflate(R.layout.view_baby_phototips_list, this);
		listViewTips = (ListView) view.findViewById(R.id.listview_tips);
		photoTipsAdapter = new BabyPhotoTipsAdapter(context, list);
		listViewTips.setAdapter(photoTipsAdapter);
		photoTipsAdapter.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView textViewContent;
	}

	/**
	 * Binds rows the same way as the dialog's adapter: it reads the list it was given and recycles
	 * rows through ViewHolder tags.
	 */
	class BabyPhotoTipsAdapter extends BaseAdapter {

		Context context;
		List<TipsBean> list;

		public BabyPhotoTipsAdapter(Context context, List<TipsBean> list) {
			super();
			this.list = new ArrayList<TipsBean>();
			this.context = context;
			// The caller's list is used directly, so a null list throws in getCount.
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

		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// With no recycled row, one is inflated and tagged with its holder; otherwise the
			// holder is read back from the tag.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.item_photo_tips, null);
				viewHolder.textViewContent = (TextView) view.findViewById(R.id.textview_tips);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Each row shows the bean's tag value.
			viewHolder.textViewContent.setText(list.get(position).getTag());
			return view;
		}
	}
}
