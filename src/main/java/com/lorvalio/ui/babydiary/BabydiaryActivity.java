/*
 * Hosts three diary tabs over a ViewPager. Tab text views and pager pages share the indices 0 all,
 * 1 tags and 2 albums. A tab click moves the pager, and a page change recolours the tabs through
 * selectTab, so both stay in step. The title's right button opens BabydiaryAddActivity.
 */
package com.lorvalio.ui.babydiary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;

/**
 * The baby diary: all entries, entries by tag and the albums, one tab each, and the button to
 * write a new entry.
 */
public class BabydiaryActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_core_babydiary);
		setTitleInfo(R.string.core_diary_title);
		setTitleRightInfo(R.string.core_diary_add);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);

		// The order of these views must match the positions DiaryPagerAdapter.getItem returns.
		tabs = new TextView[]{(TextView) findViewById(R.id.core_diary_tab_all),
				(TextView) findViewById(R.id.core_diary_tab_tags),
				(TextView) findViewById(R.id.core_diary_tab_books)};
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			// viewPager is read when the tab is clicked, by which time the lines below have
			// assigned it.
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
		}

		viewPager = (ViewPager) findViewById(R.id.core_diary_pager);
		// With three pages, a limit of 2 keeps all three fragments alive, so switching tabs does
		// not rebuild them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new DiaryPagerAdapter(getSupportFragmentManager()));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The pager reports no selection for its first page, so the first tab is highlighted here
		// by hand.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
			// The selected tab gets core_primary, and the others core_text_light.
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.core_primary : R.color.core_text_light));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.right_btn:
				startActivity(new Intent(this, BabydiaryAddActivity.class));
				break;
			default:
				break;
		}
	}

	private static class DiaryPagerAdapter extends FragmentPagerAdapter {

		DiaryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Any position other than 1 or 2 gives the all-entries fragment. FragmentPagerAdapter asks
		 * once per position and keeps the fragment.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 1:
					return new BabydiaryTagFragment();
				case 2:
					return new BabydiaryBookFragment();
				default:
					return new BabydiaryAllFragment();
			}
		}

		@Override
		public int getCount() {
			// Must equal the number of tabs, or a tab would point at a missing page.
			return 3;
		}
	}
}
