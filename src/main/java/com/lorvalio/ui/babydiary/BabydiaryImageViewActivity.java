/*
 * Reads a diary entry's image list and a start position from the intent, then shows one ImageView
 * per picture in a ViewPager. The title is kept at "n/total" by showIndex on every page change.
 * ImagePagerAdapter builds each page's view when the pager asks for it and removes it when the
 * pager lets it go.
 */
package com.lorvalio.ui.babydiary;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.BabydiaryAllEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-size view of a diary's pictures (extras "entry" and "position"), one per page, starting at
 * the tapped one; the title tells which picture of how many is shown.
 */
public class BabydiaryImageViewActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private List<BabydiaryAllEntry.DiaryImage> images = new ArrayList<BabydiaryAllEntry.DiaryImage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babydiary_image_view);
		findViewById(R.id.left_btn).setOnClickListener(this);

		// With no extras, or no entry, the list stays empty and position stays 0.
		int position = 0;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			BabydiaryAllEntry entry = (BabydiaryAllEntry) b.getSerializable("entry");
			if (entry != null && entry.getImagelist() != null) {
				images.addAll(entry.getImagelist());
			}
			position = b.getInt("position", 0);
		}
		viewPager = (ViewPager) findViewById(R.id.vp_images);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int p) {
				showIndex(p);
			}
		});
		// A position outside the list is ignored, and the pager stays on the first picture.
		if (position >= 0 && position < images.size()) {
			viewPager.setCurrentItem(position);
		}
		// Called directly because the start page gets no page-change callback, for example when
		// position is 0.
		showIndex(viewPager.getCurrentItem());
	}

	private void showIndex(int p) {
		// Page index 2 of 5 pictures reads "3/5". An empty list reads "0/0".
		setTitleInfo(images.isEmpty() ? "0/0" : (p + 1) + "/" + images.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(BabydiaryImageViewActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(BabydiaryImageViewActivity.this);
			// The stored image key is turned into a full URL, and banner_def is passed in the
			// display options.
			String url = LorvalioApplication.getApplication().getQnImageUrl(images.get(position).getUrl());
			LorvalioApplication.getApplication().getImageLoder().displayImage(url, imageView,
					LorvalioApplication.getApplication().normalOptions(R.drawable.banner_def));
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page's view once the pager no longer keeps it.
			container.removeView((View) object);
		}
	}
}
