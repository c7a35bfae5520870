/*
 * Feeds rows of tag groups to a ListView, where each row shows up to two tags side by side, each
 * with its name, photo count and up to four preview images. Each bind first resets the recycled
 * row by clearing every image and hiding both halves, then fills one half per entry, so a row with
 * one entry leaves the right half hidden. Tapping a filled half reports that tag's id, count and
 * name to the listener set through setOnRowItemClickListener.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.model.BabydiaryTagEntry;
import com.lorvalio.ui.model.BabydiaryTagRowEntry;
import com.lorvalio.ui.widget.SquareImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BabydiaryTagAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<BabydiaryTagRowEntry> list;
	private Context context;
	/**
	 * May be null; clicks are ignored until a listener is set.
	 */
	private OnRowItemClickListener listener;
	private ImageLoader mImageLoadering;

	public BabydiaryTagAdapter(Context context, List<BabydiaryTagRowEntry> list) {
		this.mInflater = LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BabydiaryTagRowEntry item = list.get(position);
		ViewHolder holder = null;
		View row = null;

		if (convertView == null) {
			row = mInflater.inflate(R.layout.adapter_baby_diary_tag, null);
			holder = new ViewHolder();
			holder.ll_1 = (LinearLayout) row.findViewById(R.id.ll_1);
			holder.tv_name_1 = (TextView) row.findViewById(R.id.tv_name_1);
			holder.iv_1_1 = (ImageView) row.findViewById(R.id.iv_1_1);
			holder.iv_1_2 = (SquareImageView) row.findViewById(R.id.iv_1_2);
			holder.iv_1_3 = (SquareImageView) row.findViewById(R.id.iv_1_3);
			holder.iv_1_4 = (SquareImageView) row.findViewById(R.id.iv_1_4);
			holder.tv_count_1 = (TextView) row.findViewById(R.id.tv_count_1);

			holder.ll_2 = (LinearLayout) row.findViewById(R.id.ll_2);
			holder.tv_name_2 = (TextView) row.findViewById(R.id.tv_name_2);
			holder.iv_2_1 = (ImageView) row.findViewById(R.id.iv_2_1);
			holder.iv_2_2 = (SquareImageView) row.findViewById(R.id.iv_2_2);
			holder.iv_2_3 = (SquareImageView) row.findViewById(R.id.iv_2_3);
			holder.iv_2_4 = (SquareImageView) row.findViewById(R.id.iv_2_4);
			holder.tv_count_2 = (TextView) row.findViewById(R.id.tv_count_2);
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (ViewHolder) row.getTag();
		}

		// The slots are gathered into two four-element arrays so the image loops below can index
		// them by position.
		ImageView[] imageViewLeft = { holder.iv_1_1, holder.iv_1_2,
				holder.iv_1_3, holder.iv_1_4 };
		ImageView[] imageViewRight = { holder.iv_2_1, holder.iv_2_2,
				holder.iv_2_3, holder.iv_2_4 };

		// Images load asynchronously, so old bitmaps are cleared first; otherwise a recycled row
		// would keep earlier pictures in slots this entry leaves unfilled.
		for (int i = 0; i < imageViewLeft.length; i++) {
			imageViewLeft[i].setImageBitmap(null);
			imageViewRight[i].setImageBitmap(null);
		}

		// Both halves start hidden and are shown only when an entry fills them. INVISIBLE keeps
		// the hidden half's width, so the filled half stays in place.
		holder.ll_1.setVisibility(View.INVISIBLE);
		holder.ll_2.setVisibility(View.INVISIBLE);

		List<BabydiaryTagEntry> tagEntryList = item.getEntryList();

		// Only the first two entries are drawn; any later entries pass through the loop without
		// matching a branch.
		for (int i = 0; i < tagEntryList.size(); i++) {

			final BabydiaryTagEntry tagEntry = tagEntryList.get(i);

			if (i == 0) {
				holder.tv_name_1.setText("#" + tagEntry.getTagName());
				holder.tv_count_1.setText(tagEntry.getCount() + "张照片");

				// Images are indexed straight into the four-slot arrays; images past the fourth
				// are not shown.
				for (int l = 0; l < Math.min(tagEntry.getImagelist().size(), imageViewLeft.length); l++) {
					BabydiaryTagEntry.TagImage image = (BabydiaryTagEntry.TagImage) tagEntry.getImagelist()
							.get(l);
					loadingImage(imageViewLeft[l], LorvalioApplication
							.getApplication().getQnImageUrl(image.getUrl()));
				}
				holder.ll_1.setVisibility(View.VISIBLE);
				// A new listener is attached on every bind, so a recycled half reports the entry
				// it now shows, captured through the final tagEntry.
				holder.ll_1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onClickListener(tagEntry.getTagId(),
									tagEntry.getCount(), tagEntry.getTagName());
					}
				});

			} else if (i == 1) {
				holder.tv_name_2.setText("#" + tagEntry.getTagName());
				holder.tv_count_2.setText(tagEntry.getCount() + "张照片");

				// The right half has the same four-slot limit, applied to the second entry.
				for (int l = 0; l < Math.min(tagEntry.getImagelist().size(), imageViewRight.length); l++) {
					BabydiaryTagEntry.TagImage image = (BabydiaryTagEntry.TagImage) tagEntry.getImagelist()
							.get(l);
					loadingImage(imageViewRight[l], LorvalioApplication
							.getApplication().getQnImageUrl(image.getUrl()));
				}
				holder.ll_2.setVisibility(View.VISIBLE);
				holder.ll_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onClickListener(tagEntry.getTagId(),
									tagEntry.getCount(), tagEntry.getTagName());
					}
				});
			}
		}

		return row;
	}

	private class ViewHolder {
		public LinearLayout ll_1, ll_2;
		public ImageView iv_1_1, iv_2_1;
		public SquareImageView iv_1_2, iv_1_3, iv_1_4, iv_2_2,
				iv_2_3, iv_2_4;
		public TextView tv_name_1, tv_name_2, tv_count_1, tv_count_2;
	}

	/**
	 * This loader call passes no options or listener, so the loader's default display options
	 * apply.
	 */
	private void loadingImage(ImageView view, String url) {
		mImageLoadering.displayImage(url, view);
	}

	public void setOnRowItemClickListener(OnRowItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the tapped tag's id, photo count and name, all as strings.
	 */
	public interface OnRowItemClickListener {
		public void onClickListener(String tagId, String count, String tagName);
	}
}
