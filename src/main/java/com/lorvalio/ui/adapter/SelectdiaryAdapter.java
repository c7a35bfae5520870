/*
 * Lists diary entries as selectable rows and tracks the chosen ones under a limit on their total
 * photo count. getView rebuilds each row's content block: for type 1 entries it groups the images
 * into rows of three, inflates one image row per group and then appends the text. changeState
 * toggles a position and keeps itemPosi, diaryidList and photoCount in step, then refreshes the
 * list so the select icons follow. getDiaryidList hands the chosen diary ids to the caller.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.model.BabydiaryAllEntry;
import com.lorvalio.ui.widget.SquareImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择育儿日志
 *
 */
public class SelectdiaryAdapter extends BaseAdapter {
	/**
	 * Positions selected so far; the select icon in getView and the toggle in changeState both
	 * read it.
	 */
	private List<Integer> itemPosi = new ArrayList<Integer>();
	private ArrayList<String> diaryidList = new ArrayList<String>();
	/**
	 * Sum of image counts over the selected entries, checked against the limit in changeState.
	 */
	private int photoCount = 0;
	private LayoutInflater mInflater;
	private List<BabydiaryAllEntry> list; 
	private Context context;
	private ImageLoader mImageLoadering;
	
	public SelectdiaryAdapter(Context context, List<BabydiaryAllEntry> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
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
	
	private class ViewHolder {
		public LinearLayout ll_recored_content;
		public TextView tv_createdate;
		public TextView tv_age;
		public ImageView iv_state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BabydiaryAllEntry entry = list.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.adapter_select_diary, null);
			viewHolder = new ViewHolder();
			viewHolder.ll_recored_content = (LinearLayout) convertView.findViewById(R.id.ll_recored_content);
			viewHolder.tv_createdate = (TextView) convertView.findViewById(R.id.tv_createdate);
			viewHolder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			viewHolder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_createdate.setText(entry.getCreate_time());
		viewHolder.tv_age.setText(entry.getAge());
		
		String content = entry.getContent();
		// The icon is set on every bind because a recycled row still carries the previous
		// position's state.
		if (itemPosi.contains(position)) {
			viewHolder.iv_state.setImageResource(R.drawable.icon_item_select);
		} else {
			viewHolder.iv_state.setImageResource(R.drawable.icon_item_unselect);
		}
		// The recycled container still holds the rows added for an earlier entry, so it is emptied
		// before new rows are appended.
		viewHolder.ll_recored_content.removeAllViews();
		// This local image list shadows the adapter's list field for the rest of the method, so
		// list.size() below counts images, not entries.
		List<BabydiaryAllEntry.DiaryImage> list = entry.getImagelist();
		List<RowItem> arr = new ArrayList<RowItem>();
		// The loop runs size/3+1 times and skips any pass with no image left. For 3 images it
		// makes 2 passes, the second skipped, giving one full row. For 4 images it gives a full
		// row plus a row with only item1 set. Unfilled slots keep null URLs.
		for (int i=0; i<(list.size()/3+1); i++) {
			RowItem mRowItem = new RowItem();
			if (list.size() > i*3) {
				mRowItem.setItem1(LorvalioApplication.getApplication().getQnImageUrl(list.get(i*3).getUrl()));
				if (list.size() > i*3+1) {
					mRowItem.setItem2(LorvalioApplication.getApplication().getQnImageUrl(list.get(i*3+1).getUrl()));
				}
				if (list.size() > i*3+2) {
					mRowItem.setItem3(LorvalioApplication.getApplication().getQnImageUrl(list.get(i*3+2).getUrl()));
				}
				arr.add(mRowItem);
			}
		}
		// Only type 1 gets image rows and text; for any other type the content block stays empty.
		int type = entry.getType();
		switch (type) {
		case 1:
			for (int i=0; i<arr.size(); i++) {
				RowItem mRowItem = arr.get(i);
				View view = mInflater.inflate(R.layout.row_babydiary_item, null);
				
				SquareImageView iv_item_1 = (SquareImageView) view.findViewById(R.id.iv_item_1);
				SquareImageView iv_item_2 = (SquareImageView) view.findViewById(R.id.iv_item_2);
				SquareImageView iv_item_3 = (SquareImageView) view.findViewById(R.id.iv_item_3);
				if (!TextUtils.isEmpty(mRowItem.getItem1())) {
					iv_item_1.setVisibility(View.VISIBLE);
					loadingImage(iv_item_1, mRowItem.getItem1());
				} else {
					// INVISIBLE keeps the slot's layout space, so the remaining images stay in
					// their columns.
					iv_item_1.setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(mRowItem.getItem2())) {
					iv_item_2.setVisibility(View.VISIBLE);
					loadingImage(iv_item_2, mRowItem.getItem2());
				} else {
					//第一张可用时，不显示占位
					if (list.size()==1) {
						iv_item_2.setVisibility(View.GONE);
					} else {
						iv_item_2.setVisibility(View.INVISIBLE);
					}
				}
				if (!TextUtils.isEmpty(mRowItem.getItem3())) {
					iv_item_3.setVisibility(View.VISIBLE);
					loadingImage(iv_item_3, mRowItem.getItem3());
				} else {
					//第一张可用时，不显示占位
					if (list.size()==1) {
						iv_item_3.setVisibility(View.GONE);
					} else {
						iv_item_3.setVisibility(View.INVISIBLE);
					}
				}
				viewHolder.ll_recored_content.addView(view);
			}
			// The text row goes below the image rows and is added only when the content is
			// non-empty.
			if (!TextUtils.isEmpty(content)) {
				View tv = mInflater.inflate(R.layout.row_babydiary_textview, null);
				TextView tv_content = (TextView) tv.findViewById(R.id.tv_content);
				tv_content.setText(content);
				viewHolder.ll_recored_content.addView(tv);
			}
			break;
		default:
			break;
		}
		return convertView;
	}
	
	private void loadingImage(ImageView view, String url) {
		// Loads with normalOptions built on banner_def and plays big_2_small on the view once the
		// load completes; the other callbacks do nothing.
		mImageLoadering.displayImage(url, view, LorvalioApplication
				.getApplication().normalOptions(R.drawable.banner_def),
				new ImageLoadingListener() {
					
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (view!=null) {
							Animation anim = AnimationUtils.loadAnimation(context, R.anim.big_2_small);
							view.startAnimation(anim);
						}
					}
					
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
	}

	
	private class RowItem {
		private String item1;
		private String item2;
		private String item3;
		public String getItem1() {
			return item1;
		}
		public void setItem1(String item1) {
			this.item1 = item1;
		}
		public String getItem2() {
			return item2;
		}
		public void setItem2(String item2) {
			this.item2 = item2;
		}
		public String getItem3() {
			return item3;
		}
		public void setItem3(String item3) {
			this.item3 = item3;
		}
		
	}
	
	/**
	 * Toggles selection of the entry at position and returns the new photo total. For example,
	 * with limit 9 and photoCount 7, an entry with 3 images gives 10 > 9, so a toast is shown and
	 * nothing changes. With 2 images the total becomes 9 and the entry is added. Deselecting
	 * subtracts that entry's current image count.
	 */
	public int changeState(int limit, int position) {
		String path = list.get(position).getDiary_id();
		int num = list.get(position).getImagelist().size();
		if (itemPosi.contains(position)) {
			// The Object cast makes remove drop the element equal to position, not the element at
			// that index. For selection [5] and position 5, index removal would throw.
			itemPosi.remove((Object)position);
			photoCount -= num;
			diaryidList.remove(path);
		} else {
			if (photoCount + num > limit) {
				Toast.makeText(context, "亲，最多只能选" + limit + "张照片哦~~", Toast.LENGTH_LONG).show();
			} else {
				photoCount += num;
				itemPosi.add(position);
				diaryidList.add(path);
			}
		}
		notifyDataSetChanged();
		return photoCount;
	}
	
	/**
	 * Returns the adapter's own list, which later changeState calls keep modifying.
	 */
	public ArrayList<String> getDiaryidList() {
		return diaryidList;
	}
}
