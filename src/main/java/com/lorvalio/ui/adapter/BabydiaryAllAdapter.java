/*
 * Feeds a list of diary entries to a ListView and rebuilds each row's body on every bind. Rows are
 * recycled through a ViewHolder, but the content container is emptied and refilled each time
 * according to the entry's datatype. Datatype 1 gives an icon with a notice. Datatype 2 gives
 * either a grid of images three to a row or a single video thumbnail, chosen by the entry's type.
 * Every picture goes through loadingImage, which loads it with the application's ImageLoader and
 * plays an animation once it arrives.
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

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.model.BabydiaryAllEntry;
import com.lorvalio.ui.widget.SquareImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BabydiaryAllAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<BabydiaryAllEntry> list;
	private Context context;
	private ImageLoader mImageLoadering;

	public BabydiaryAllAdapter(Context context, List<BabydiaryAllEntry> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// The loader is fetched from the application once and used for every row.
		this.mImageLoadering = LorvalioApplication.getApplication().getImageLoder();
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
		BabydiaryAllEntry item = list.get(position);
		ViewHolder holder = null;
		View row = null;

		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child lookups are cached in a ViewHolder stored as the row's tag.
		if (convertView == null) {
			row = mInflater.inflate(R.layout.adapter_babydiary_all, null);
			holder = new ViewHolder();
			holder.ll_recored_content = (LinearLayout) row.findViewById(R.id.ll_recored_content);
			holder.tv_createdate = (TextView) row.findViewById(R.id.tv_createdate);
			holder.tv_age = (TextView) row.findViewById(R.id.tv_age);
			holder.iv_first_tag = (ImageView) row.findViewById(R.id.iv_first_tag);
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (ViewHolder) row.getTag();
		}

		holder.tv_createdate.setText(item.getCreate_time());
		holder.tv_age.setText(item.getAge());

		// define content
		String content = item.getContent();
		// define first tag
		if (position == 0) {
			// Only position 0 shows the first tag; the else branch hides it again because a
			// recycled row may have shown it before.
			holder.iv_first_tag.setVisibility(View.VISIBLE);
		} else {
			holder.iv_first_tag.setVisibility(View.GONE);
		}

		// set content
		int datatype = item.getDatatype();
		// Clearing first is required because a recycled row still holds the previous entry's
		// sub-rows, and without it content would pile up. A datatype other than 1 or 2 leaves the
		// container empty.
		holder.ll_recored_content.removeAllViews();
		if (datatype == 1) {
			View subRow = mInflater.inflate(R.layout.row_babydiary_brocast_item, null);
			SquareImageView iv_icon = (SquareImageView) subRow.findViewById(R.id.iv_icon);
			TextView tv_notice = (TextView) subRow.findViewById(R.id.tv_notice);

			loadingImage(iv_icon,LorvalioApplication.getApplication().getQnImageUrl( item.getIcon()));
			tv_notice.setText(item.getContent());

			holder.ll_recored_content.addView(subRow);
		} else if (datatype == 2) {
			// This list is the entry's image list and hides the adapter's list field for the rest
			// of the branch.
			List<BabydiaryAllEntry.DiaryImage> list = item.getImagelist();

			List<RowItem> arr = new ArrayList<RowItem>();
			// Images are grouped three to a RowItem. The loop runs size/3+1 times, and the size
			// check skips a pass that has no image. With 4 images the rows are [0,1,2] and [3].
			// With 3 images there is one row, because on the second pass size 3 is not above 3.
			// With 0 images there are no rows.
			for (int i = 0; i < list.size() / 3 + 1; i++) {
				RowItem mRowItem = new RowItem();
				if (list.size() > i * 3) {
					mRowItem.setItem1(LorvalioApplication.getApplication().getQnImageUrl(list.get(i * 3).getUrl()));
					if (list.size() > i * 3 + 1) {
						mRowItem.setItem2(LorvalioApplication.getApplication().getQnImageUrl(list.get(i * 3 + 1).getUrl()));
					}
					if (list.size() > i * 3 + 2) {
						mRowItem.setItem3(LorvalioApplication.getApplication().getQnImageUrl(list.get(i * 3 + 2).getUrl()));
					}
					arr.add(mRowItem);
				}
			}

			SquareImageView iv_item_1, iv_item_2, iv_item_3;

			switch (item.getType()) {
			case 1: {
				for (int i = 0; i < arr.size(); i++) {
					RowItem mRowItem = arr.get(i);
					View subRow = mInflater.inflate(R.layout.row_babydiary_item, null);
					iv_item_1 = (SquareImageView) subRow.findViewById(R.id.iv_item_1);
					iv_item_2 = (SquareImageView) subRow.findViewById(R.id.iv_item_2);
					iv_item_3 = (SquareImageView) subRow.findViewById(R.id.iv_item_3);
					ImageView iv_video_tag = (ImageView) subRow.findViewById(R.id.iv_video_tag);
					iv_video_tag.setVisibility(View.INVISIBLE);

					// Empty slots are set INVISIBLE, so they keep their space and the filled slots
					// stay in their columns.
					if (!TextUtils.isEmpty(mRowItem.getItem1())) {
						iv_item_1.setVisibility(View.VISIBLE);
						loadingImage(iv_item_1, mRowItem.getItem1());
					} else {
						iv_item_1.setVisibility(View.INVISIBLE);
					}

					if (!TextUtils.isEmpty(mRowItem.getItem2())) {
						iv_item_2.setVisibility(View.VISIBLE);
						loadingImage(iv_item_2, mRowItem.getItem2());
					} else {
						// With exactly one image the two spare slots are GONE instead, so they
						// take no space.
						if (list.size() == 1)
							iv_item_2.setVisibility(View.GONE);
						else
							iv_item_2.setVisibility(View.INVISIBLE);
					}

					if (!TextUtils.isEmpty(mRowItem.getItem3())) {
						iv_item_3.setVisibility(View.VISIBLE);
						loadingImage(iv_item_3, mRowItem.getItem3());
					} else {
						if (list.size() == 1)
							iv_item_3.setVisibility(View.GONE);
						else
							iv_item_3.setVisibility(View.INVISIBLE);
					}

					holder.ll_recored_content.addView(subRow);
				}

				// Text, when present, is added below the image rows.
				if (!TextUtils.isEmpty(content)) {
					View tv = mInflater.inflate(R.layout.row_babydiary_textview,
							null);
					TextView tv_content = (TextView) tv
							.findViewById(R.id.tv_content);
					tv_content.setText(content);
					holder.ll_recored_content.addView(tv);
				}

				break;
			}
			case 2: {
				// Video entries use one slot, showing the video tag and a thumbnail URL from
				// getQnVedioImageUrl. With no video, the first slot keeps whatever visibility the
				// freshly inflated layout gives it.
				String video = item.getVideo();
				View subRow = mInflater.inflate(R.layout.row_babydiary_item, null);
				iv_item_1 = (SquareImageView) subRow.findViewById(R.id.iv_item_1);
				iv_item_2 = (SquareImageView) subRow.findViewById(R.id.iv_item_2);
				iv_item_3 = (SquareImageView) subRow.findViewById(R.id.iv_item_3);
				ImageView iv_video_tag = (ImageView) subRow.findViewById(R.id.iv_video_tag);
				iv_video_tag.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(video)) {
					iv_item_1.setVisibility(View.VISIBLE);
					loadingImage(iv_item_1,LorvalioApplication.getApplication().getQnVedioImageUrl(video));
				}
				iv_item_2.setVisibility(View.GONE);
				iv_item_3.setVisibility(View.GONE);
				holder.ll_recored_content.addView(subRow);

				if (!TextUtils.isEmpty(content)) {
					View tv = mInflater.inflate(R.layout.row_babydiary_textview,null);
					TextView tv_content = (TextView) tv.findViewById(R.id.tv_content);
					tv_content.setText(content);
					holder.ll_recored_content.addView(tv);
				}
				break;
			}
			}
		}

		return row;
	}

	private class ViewHolder {
		public LinearLayout ll_recored_content;
		public TextView tv_createdate, tv_age;
		public ImageView iv_first_tag;
	}

	/**
	 * Holds up to three image URLs for one grid row. A null item marks an empty slot, which
	 * TextUtils.isEmpty treats the same as an empty string.
	 */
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
	 * Displays the URL with the options that normalOptions builds from banner_def. Only completion
	 * is handled, by starting the big_2_small animation on the view; start, failure and cancel do
	 * nothing.
	 */
	private void loadingImage(ImageView view, String url) {
		mImageLoadering.displayImage(url, view, LorvalioApplication.getApplication().normalOptions(R.drawable.banner_def),
                new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                if (view != null){
                    Animation anim = AnimationUtils.loadAnimation(context,R.anim.big_2_small);
                    view.startAnimation(anim);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
	}
}
