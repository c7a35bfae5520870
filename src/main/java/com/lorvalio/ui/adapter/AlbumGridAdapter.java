/*
 * Backs a picture grid over a list of GridItem paths and keeps the user's picks in two parallel
 * lists: itemPosi holds the picked positions in pick order and pathList holds the matching paths.
 * select changes both lists and calls notifyDataSetChanged. getView then redraws each cell with
 * its number in the pick order, so the order of itemPosi is what the user sees. getSelectedPaths
 * returns pathList itself, so the list it gives reflects later calls to select.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid of the landscape album picker; selected pictures show their pick order.
 */
public class AlbumGridAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<GridItem> list;
	private ImageLoader mImageLoadering;
	/**
	 * Picked grid positions in the order they were picked; an entry's index plus one is the number
	 * its cell shows. Kept in step with pathList: select adds or removes an entry in both lists
	 * together.
	 */
	private List<Integer> itemPosi = new ArrayList<Integer>();
	private ArrayList<String> pathList = new ArrayList<String>();

	public AlbumGridAdapter(Context context, List<GridItem> list) {
		this.mContext = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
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
		// Reuses StickyGridAdapter's holder, so the grid_item layout supplies the three views
		// looked up below.
		StickyGridAdapter.ViewHolder holder;
		if (convertView == null) {
			holder = new StickyGridAdapter.ViewHolder();
			convertView = mInflater.inflate(R.layout.grid_item, parent, false);
			holder.mImageView = (MyImageView) convertView.findViewById(R.id.grid_item);
			holder.view_selected = convertView.findViewById(R.id.view_selected);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (StickyGridAdapter.ViewHolder) convertView.getTag();
		}
		mImageLoadering.displayImage("file:///" + list.get(position).getPath(), holder.mImageView,
				LorvalioApplication.getApplication().normalOptions(R.drawable.friends_sends_pictures_no), null);
		holder.view_selected.setVisibility(View.VISIBLE);
		holder.tv_num.setVisibility(View.VISIBLE);
		// Example: itemPosi [5, 2] gives cell 5 the number 1 and cell 2 the number 2. Every other
		// cell gets an empty badge on the unselected background, which also clears what a recycled
		// view showed before.
		if (itemPosi.contains(position)) {
			holder.tv_num.setText("" + (itemPosi.indexOf(position) + 1));
			holder.tv_num.setBackgroundResource(R.drawable.sticky_item_selected);
		} else {
			holder.tv_num.setText("");
			holder.tv_num.setBackgroundResource(R.drawable.sticky_item_unselect);
		}
		return convertView;
	}

	/**
	 * Multi-select toggles the picture, up to limit pictures; single select makes it the only one.
	 */
	public void select(int limit, int position, boolean multiSelect) {
		String path = list.get(position).getPath();
		if (multiSelect) {
			if (itemPosi.contains(position)) {
				// The cast to Object picks List.remove(Object), which removes the value position
				// and not the element at index position; for [5, 2], picking 2 again leaves [5].
				itemPosi.remove((Object) position);
				pathList.remove(path);
			} else if (itemPosi.size() >= limit) {
				Toast.makeText(mContext, mContext.getString(R.string.diary_max_photos, limit), Toast.LENGTH_LONG).show();
			} else {
				itemPosi.add(position);
				pathList.add(path);
			}
		} else {
			// In single select the earlier picks are dropped, so the lists hold exactly this
			// picture afterwards, even when it was already picked.
			itemPosi.clear();
			pathList.clear();
			itemPosi.add(position);
			pathList.add(path);
		}
		notifyDataSetChanged();
	}

	public ArrayList<String> getSelectedPaths() {
		return pathList;
	}
}
