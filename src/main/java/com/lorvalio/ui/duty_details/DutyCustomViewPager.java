/*
 * A layout that wraps a pager and a row of dot indicators. Construction inflates the layout and
 * calls setIsCanScroll(true) on the pager. setmListView then supplies the page views, adds one dot
 * per page, builds DutyPagerAdapter over the same list and keeps the dots in step with the
 * selected page through preSelectedButton. hideBottom and showBottom toggle the area that holds
 * the dots.
 */
package com.lorvalio.ui.duty_details;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvalio.R;
import com.lorvalio.ui.utils.ScreenUtils;

import java.util.List;

public class DutyCustomViewPager extends RelativeLayout{
	ViewpagerCanNoScroll viewPager;
	LinearLayout linearLayoutBottom;
	RelativeLayout relativeLayoutBottomParent;
	DutyPagerAdapter dutyPagerAdapter;
	/**
	 * The dot currently drawn as selected. It is swapped in onPageSelected so that only one dot is
	 * marked at a time.
	 */
	Button preSelectedButton;
	public DutyCustomViewPager(Context context) {
		this(context, null);
	}
	public DutyCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	private void initView(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.view_duty_custom_viewpager, this);
		viewPager = (ViewpagerCanNoScroll) view.findViewById(R.id.viewpager);
		relativeLayoutBottomParent = (RelativeLayout) view.findViewById(R.id.relativelayout_bottom);
		linearLayoutBottom = (LinearLayout) view.findViewById(R.id.linearlayout_viewpager_point);
		setViewPager(viewPager);
		// Scrolling is turned on by default, and setViewPagerCanScroll can change it later.
		setViewPagerCanScroll(true);
	}
	public ViewpagerCanNoScroll getViewPager() {
		return viewPager;
	}
	public void setViewPager(ViewpagerCanNoScroll viewPager) {
		this.viewPager = viewPager;
	}
	public void setViewPagerCanScroll(boolean bool){
		getViewPager().setIsCanScroll(bool);
	}
	public LinearLayout getLinearLayoutBottom() {
		return linearLayoutBottom;
	}
	public void setLinearLayoutBottom(LinearLayout linearLayoutBottom) {
		this.linearLayoutBottom = linearLayoutBottom;
	}
	public DutyPagerAdapter getDutyPagerAdapter() {
		return dutyPagerAdapter;
	}
	public void setDutyPagerAdapter(DutyPagerAdapter dutyPagerAdapter) {
		this.dutyPagerAdapter = dutyPagerAdapter;
	}
	public List<View> getmListView() {
		return mListView;
	}
	List<View> mListView;
	/**
	 * Each call adds another set of dots after any added before. onPageSelected picks dots by page
	 * index counted from the start of the row.
	 */
	public void setmListView(List<View> mListView) {
		this.mListView = mListView;
		BitmapFactory.decodeResource(getResources(), R.drawable.viewpager_point_unseleted);
		int size = mListView.size();
		// one indicator point per page, the first one selected
		for (int i = 0; i < size; i++) {
			Button button = new Button(getContext());
			// Each dot is 15dp square with a 10dp margin on every side, converted to pixels
			// through ScreenUtils.dip2px.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dip2px(getContext(), 15), ScreenUtils.dip2px(getContext(), 15));
			int value = ScreenUtils.dip2px(getContext(), 10);
			layoutParams.setMargins(value, value, value, value);
			button.setLayoutParams(layoutParams);
			
			// Page 0 is shown first, so its dot starts selected and is remembered as the previous
			// one.
			if(i == 0){
				button.setBackgroundResource(R.drawable.viewpager_point_seleted);
				preSelectedButton = button;
			}else{
				button.setBackgroundResource(R.drawable.viewpager_point_unseleted);
			}
			linearLayoutBottom.addView(button);
		}
		dutyPagerAdapter = new DutyPagerAdapter(this.mListView);
		viewPager.setAdapter(dutyPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int index) {
				if(preSelectedButton != null){
					preSelectedButton.setBackgroundResource(R.drawable.viewpager_point_unseleted);
				}
				// The child index equals the page index because the dots were added in page order.
				// This relies on the row holding only these dots.
				Button currentBtn = (Button) linearLayoutBottom.getChildAt(index);
				currentBtn.setBackgroundResource(R.drawable.viewpager_point_seleted);
				preSelectedButton = currentBtn;
			}
		});
	}
	public void hideBottom(){
		// Checks the bottom's own visibility only, so it is hidden even while a parent is hidden
		// or before it is attached.
		if(relativeLayoutBottomParent.getVisibility() != View.GONE){
			relativeLayoutBottomParent.setVisibility(View.GONE);
		}
	}
	public void showBottom(){
		// isShown is also false while an ancestor is hidden or the view is detached. In that case
		// VISIBLE is set but shows nothing until the ancestor becomes visible.
		if(!relativeLayoutBottomParent.isShown()){
			relativeLayoutBottomParent.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The pages are the supplied views themselves. Each is added to the pager when created and
	 * removed when destroyed, so it must not already have another parent.
	 */
	class DutyPagerAdapter extends PagerAdapter {
		List<View> listViews;
		public DutyPagerAdapter(List<View> listViews) {
			this.listViews = listViews;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listViews.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listViews.get(position), 0);
			// The view itself is the page key, which isViewFromObject matches by identity.
			return listViews.get(position);
		}
		@Override
		public int getCount() {
			return listViews.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
}
