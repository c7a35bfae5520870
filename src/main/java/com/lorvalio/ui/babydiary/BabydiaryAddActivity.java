/*
 * Hosts a photo-picking screen whose tab strip shows three tabs over a pager that holds only two
 * pages: an album fragment and a video fragment. Tabs 1 and 2 both sit on pager page 1. On that
 * page a touch listener tracks horizontal drags itself and switches between the two tabs without
 * moving the pager. The activity drives its fragments by posting ACTION_ codes to the Handlers
 * they register through setAlbumHandler and setVedioHandler, and the album fragment reports back
 * through OnFinishClickInterface. The right button's text also serves as the flag for single or
 * multiple selection mode.
 */
package com.lorvalio.ui.babydiary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.widget.CustomViewPager;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPagerFake;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;

public class BabydiaryAddActivity extends BaseActivity implements
        View.OnClickListener,  IndicatorViewPagerFake.OnIndicatorPageChangeListener,BabydiaryAlbumFragment.OnFinishClickInterface {
	
	private TextView right_btn;
	private ImageView left_btn;

	/**
	 * Message codes: the first three go to the album handler, and ACTION_CAMERA and ACTION_RECORD
	 * go to the video handler.
	 */
	public static final int ACTION_SINGLE = 0;
	public static final int ACTION_MULTIPLE = 1;
	public static final int ACTION_FINISH = 2;
	public static final int ACTION_CAMERA = 3;
	public static final int ACTION_RECORD = 4;
	/**
	 * onClick compares right_btn's text with these two strings to tell which selection mode is
	 * active, so they must match the text set on the button.
	 */
	private String STR_MULTIPLE = "批量";
	private String STR_COMPLET = "完成";
	
	private Handler mAlbumHandler;
	private Handler mVedioHandler;
	private String diary_remind_id;

	private CustomViewPager viewPager;
	private FixedIndicatorView indicator;
	private IndicatorViewPagerFake indicatorViewPagerFake;
	private MyAdapter mMyAdapter;
	private int screen_width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_diary_add);
		setTitleInfo(R.string.title_sel_photo);
		if(getIntent() != null)
			diary_remind_id = getIntent().getStringExtra("diary_remind_id");
		screen_width = (int) LorvalioApplication.getApplication()
				.getDeviceManager().getScreen_width();
		left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		right_btn = (TextView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText(STR_MULTIPLE);
		right_btn.setOnClickListener(this);
		viewPager = (CustomViewPager) findViewById(R.id.fragment_photo_viewPager);
		indicator = (FixedIndicatorView) findViewById(R.id.fragment_photo_indicator);
		indicator.setScrollBar(new LayoutBar(getApplicationContext(),
				R.layout.layout_slidebar, ScrollBar.Gravity.CENTENT_BACKGROUND)); // 设置滚动条样式
		float unSelectSize = 16;
		float selectSize = 18;
		int selectColor = getResources().getColor(R.color.white);
		int unSelectColor = getResources().getColor(R.color.black);
		indicator.setOnTransitionListener(new OnTransitionTextListener()
				.setColor(selectColor, unSelectColor).setSize(selectSize,
						unSelectSize));
		viewPager.setOffscreenPageLimit(3);
		// On pager page 1 this listener consumes drags and maps them to tabs 1 and 2; on any other
		// page it returns false and the pager scrolls normally. fakeLeft is a virtual scroll
		// position running from 0 (tab 1) to the screen width (tab 2), and lastXTouch holds
		// Float.MAX_VALUE between gestures.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			protected float dx;
			private float fakeLeft;
			private float positionOffset=0;
			private float lastXTouch=Float.MAX_VALUE;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				if(viewPager!=null) {  
					int indicatorId = indicator.getCurrentItem();
					int viewpageId = viewPager.getCurrentItem();
					if(viewpageId == 1) {
						float width = screen_width;
						float xTouch = event.getX();  
						int actionId = event.getAction();  
						if (actionId == MotionEvent.ACTION_DOWN) {  
							// Only the first DOWN of a gesture seeds the start position, because
							// lastXTouch is reset to Float.MAX_VALUE only at UP.
							if(lastXTouch==Float.MAX_VALUE) {
								lastXTouch=xTouch;  
								if(indicatorId == 2) {
									fakeLeft=width;
								} else {
									fakeLeft=0;
								}
							}
						} else if (2 == actionId) {  
							dx =  lastXTouch-xTouch;
							lastXTouch=xTouch;  
							if(indicatorId == 2) {
								fakeLeft +=dx;
								positionOffset=(float) fakeLeft/width;
								if(fakeLeft>width) {
									fakeLeft = width;
									positionOffset=1;
								}else if(fakeLeft<0){
									flag = false;
									return flag;
								}
							} else if(indicatorId == 1) {
								fakeLeft +=dx;
								positionOffset=(float) fakeLeft/width;;
								if(fakeLeft<0){
									flag = false;
									return flag;
								}else if(fakeLeft>width){
									fakeLeft = width;
								}
							}
						} else if (actionId == MotionEvent.ACTION_UP) {  
							// Example with width 1080: on tab 1, a 200 px leftward drag leaves
							// fakeLeft at 200, so UP selects tab 2. On tab 2, a 100 px rightward
							// drag leaves 980, below 1080, so UP selects tab 1. A negative
							// fakeLeft means the drag went past tab 1, so both the tabs and the
							// pager return to page 0.
							if(indicatorId == 1) {
								if(fakeLeft<0){
									setCurrentState(0);
									viewPager.setCurrentItem(0);
								} else if(fakeLeft>0) {
									setCurrentState(2);
								}
							} else if(indicatorId == 2) {
								if(fakeLeft<0){
									setCurrentState(0);
									viewPager.setCurrentItem(0);
								} else if(fakeLeft<width) {
									setCurrentState(1);
								}
							}
							lastXTouch=Float.MAX_VALUE;  
						} 
		                // Reached for every page-1 event that did not return early, so the pager
		                // itself does not scroll.
		                flag = true;
					}
				}
				return flag;
			}
		});

		indicatorViewPagerFake = new IndicatorViewPagerFake(indicator, viewPager);
		mMyAdapter = new MyAdapter(getSupportFragmentManager());
		indicatorViewPagerFake.setAdapter(mMyAdapter);
		indicatorViewPagerFake.setOnIndicatorPageChangeListener(this);

	}
	
	public void setAlbumHandler(Handler handler) {
		mAlbumHandler = handler;
	}
	
	public void setVedioHandler(Handler handler) {
		mVedioHandler = handler;
	}
	
	/**
	 * mAlbumHandler must already be registered, which the album fragment does in onAttach;
	 * likewise interVedio needs setVedioHandler to have been called first.
	 */
	public void interAlbum(int act) {
		Message msg = new Message();
		msg.what = act;
		mAlbumHandler.sendMessage(msg);
	}
	
	public void interVedio(int act) {
		Message msg = new Message();
		msg.what = act;
		mVedioHandler.sendMessage(msg);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// In multiple mode the left button cancels back to single selection and shows the tabs
			// again; otherwise it closes the screen.
			if(STR_COMPLET.equals(right_btn.getText())) {
				interAlbum(ACTION_SINGLE);
				right_btn.setText(STR_MULTIPLE);
				left_btn.setImageResource(R.drawable.icon_navbar_backs);
				setTitleInfo(R.string.title_sel_photo);
				indicator.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			break;
		case R.id.right_btn:
			// Entering multiple mode hides the tabs and swaps the left icon. A second press while
			// the button shows STR_COMPLET asks the album fragment for its selection, which comes
			// back through onFinishClick.
			if(STR_MULTIPLE.equals(right_btn.getText())) {
				right_btn.setText(STR_COMPLET);
				left_btn.setImageResource(R.drawable.icon_navbar_close);
				interAlbum(ACTION_MULTIPLE);
				indicator.setVisibility(View.INVISIBLE);
			} else if(STR_COMPLET.equals(right_btn.getText())) {
				interAlbum(ACTION_FINISH);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFinishClick(ArrayList<String> list) {
  		// A null or empty selection keeps the user here with a prompt instead of opening the
  		// editor.
  		if(list!=null && list.size()>0){
			Intent intent = new Intent(BabydiaryAddActivity.this,BabydiaryEditActivity.class);
			intent.putStringArrayListExtra("list", list);
			intent.putExtra("diary_remind_id", diary_remind_id);
  		    startActivity(intent);
  		    finish();
  		}else {
  			displayMsg(BabydiaryAddActivity.this, "请选择您要上传的照片！");
  		}
	}

	@Override
	public void onItemClick(int len) {
		if(len>0){
			setTitleInfo("已选"+len+"张");
		}else{
			setTitleInfo(R.string.title_sel_photo);
		}
	}

	/**
	 * Reports two real pages but three tabs; getCount limits the real pages to positions 0 and 1,
	 * the only ones that get a fragment here, and the third tab shares page 1 with the second.
	 */
	private class MyAdapter extends IndicatorViewPagerFake.IndicatorFragmentPagerAdapter {
		private String[] list = new String[] { "相册","相机","视频" };
		private LayoutInflater inflater;

		public MyAdapter(FragmentManager fm) {
			super(fm);
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
        public Fragment getFragmentForPage(int position) {
			 Fragment fragment = null;
	            switch (position) {
	                case 0:
	                    fragment = BabydiaryAlbumFragment.newInstance(diary_remind_id);
	                    break;
	                case 1:
	                    fragment = BabydiaryVedioFragment.newInstance(diary_remind_id);
	                    break;
	            }
	    	return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public int getFakeCount() {
			return list.length;
		}

		@Override
		public View getViewForTab(int position, View convertView,
				ViewGroup container) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tab_top, container,
						false);
			}
			// The cast requires the root of R.layout.tab_top to be a TextView.
			TextView textView = (TextView) convertView;
			textView.setText(list[position]);
			return convertView;
		}

	}

	/**
	 * Syncs the indicator, the right button, the title and, for tabs 1 and 2, the video fragment's
	 * mode with the chosen tab. It is called both from tab changes and from the touch listener's
	 * UP handling.
	 */
	private void setCurrentState(int currentItem) {
		indicator.setCurrentItem(currentItem);
		switch (currentItem) {
		case 0:
			right_btn.setVisibility(View.VISIBLE);
			setTitleInfo(R.string.title_sel_photo);
			break;
		case 1:
			right_btn.setVisibility(View.GONE);
			setTitleInfo(R.string.title_take_photo);
			interVedio(ACTION_CAMERA);
			break;
		case 2:
			right_btn.setVisibility(View.GONE);
			setTitleInfo(R.string.title_take_record);
			interVedio(ACTION_RECORD);
			break;
		default:
			break;
		}
	}
	
	/**
	 * preItem 当前索引 ，currentItem 变化后索引
	 */
	@Override
	public void onIndicatorPageChange(int preItem, int currentItem) {
		setCurrentState(currentItem);
	}

}
