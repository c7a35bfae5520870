/*
 * Shows a four-page full-screen introduction with a ViewPager. Opening it clears the first-load
 * flag at once. The pages are four inflated copies of one layout, and each page gets its
 * background image when the pager instantiates it. The skip button on the first page and the enter
 * button on the last both call enterApp, which moves on to the birthday screen. The back key is
 * swallowed.
 */
package com.lorvalio.ui.splash;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
	private ViewPager mViewPager;
	private ArrayList<Integer> viewList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_guide);
		
		// The flag is cleared as soon as the guide opens, so the splash skips the guide next time
		// even if the user leaves early.
		LorvalioApplication.getApplication().getSettingDataConfig()
				.setIsFirstLoad(false);
		
		mViewPager = (ViewPager)findViewById(R.id.vp_guide);
		
		// Indexed by page position alongside views: getCount uses views.size() but instantiateItem
		// reads viewList, so both lists must keep the same length.
		viewList = new ArrayList<Integer>(4);
		viewList.add(R.drawable.bg_guide_1);
		viewList.add(R.drawable.bg_guide_2);
		viewList.add(R.drawable.bg_guide_3);
		viewList.add(R.drawable.bg_guide_4);
		
		LayoutInflater mLi = LayoutInflater.from(this);  
		View view1 = mLi.inflate(R.layout.activity_guide_view, null);  
		view1.findViewById(R.id.button_skip).setVisibility(View.VISIBLE);
		view1.findViewById(R.id.button_skip).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				enterApp();
			}
		});
		
		View view2 = mLi.inflate(R.layout.activity_guide_view, null);  
		
		View view3 = mLi.inflate(R.layout.activity_guide_view, null);  
		
		View view4 = mLi.inflate(R.layout.activity_guide_view, null);  
		view4.findViewById(R.id.button_enter_now).setVisibility(View.VISIBLE);
		view4.findViewById(R.id.button_enter_now).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				enterApp();
			}
		});
		
		final ArrayList<View> views = new ArrayList<View>();  
		views.add(view1);  
		views.add(view2);  
		views.add(view3);
		views.add(view4);
		// The views are built once up front, so the adapter only attaches and detaches these same
		// four objects.
		PagerAdapter mPagerAdapter = new PagerAdapter()  {  
			@Override  
			public boolean isViewFromObject(View view, Object object) {  
				// Each page's key object is the view itself, as returned by instantiateItem.
				return view == object;  
			}  

			@Override  
			public int getCount() {  
				return views.size();  
			}  
			
			@Override  
			public void destroyItem(View container, int position, Object object) {  
				((ViewPager) container).removeView(views.get(position));  
			}  

			@Override  
			public Object instantiateItem(View container, int position) {  
				((ViewPager) container).addView(views.get(position));  

				View view = views.get(position);  

				// The background is set again each time a page is attached. Any Exception,
				// OutOfMemoryError or other Throwable is swallowed, leaving the page without an
				// image.
				try {
					ImageView iv = (ImageView)view.findViewById(R.id.iv_guide);
					iv.setBackgroundResource(viewList.get(position));
				} catch(Exception | OutOfMemoryError e) {
				} catch(Throwable e) {
				}
				
				return view;  
			}
		}; 

		mViewPager.setAdapter(mPagerAdapter); 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without a call to super, back neither finishes the guide nor leaves it; other keys count
		// as handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Finishing the guide keeps it out of the back stack behind the birthday screen.
	 */
	private void enterApp() {
		startActivity(GuideActivity.this, BabyAgeSettingActivity.class);
		finish();
	}
}
