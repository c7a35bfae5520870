/*
 * Shows a two-tab message centre, with community messages and system messages each as a fragment
 * in a ViewPager tied to a tab indicator. initViews sets up the header, the indicator's bottom
 * slide bar and text transition, then hands a TabPagerAdapter to an IndicatorViewPager that keeps
 * tabs and pages in step. The back button finishes the activity, and the more button is hidden.
 */
package com.lorvalio.ui.community;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.fragment.CommunityMsgFragment;
import com.lorvalio.ui.community.fragment.SystemMsgFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class MessageCentreActivity extends BaseActivity implements View.OnClickListener{
	
	ImageButton backButton;
	TextView titleView;
	ImageView moreButton;
	
	ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    private Indicator tabIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_centre);
		initViews(this);
	}

	private void initViews(Context context){
		backButton		= (ImageButton)findViewById(R.id.imgbutton_back);
		backButton.setOnClickListener(this);		
		moreButton 		= (ImageView)findViewById(R.id.imageview_more);
		moreButton.setVisibility(View.GONE);
		moreButton.setOnClickListener(this);
		titleView		= (TextView)findViewById(R.id.textview_title);
		
		viewPager		= (ViewPager)findViewById(R.id.viewpager);
        tabIndicator 	= (Indicator) findViewById(R.id.community_indicator);
        // The slide bar is inflated from its own layout and drawn under the tabs.
        tabIndicator.setScrollBar(new LayoutBar(
                getApplicationContext(), R.layout.layout_slidebar_community, ScrollBar.Gravity.BOTTOM));
        Resources resources = getResources();
        // Selected tabs use text_000 at size 18, and unselected tabs use text_333 at size 16.
        int selectColor = resources.getColor(R.color.text_000);
        int disSelectColor = resources.getColor(R.color.text_333);
        tabIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, disSelectColor).setSize(18, 16));
		tabIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, disSelectColor).setSize(18, 16));
        // A limit of 2 keeps both pages alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(tabIndicator, viewPager);
        indicatorViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbutton_back:
			closeActivity();
			break;
		case R.id.imageview_more:
			onMoreClick();
			break;

		default:
			break;
		}
	}
	
	public void closeActivity(){
		finish();
	}
	
	public void onMoreClick(){}
	
	private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		/**
		 * The tab count comes from this array, and its order must match the positions in
		 * getFragmentForPage: index 0 is community messages and index 1 is system messages.
		 */
		private int[] titleResIds = {R.string.community_msg, R.string.system_msg};
	    private LayoutInflater inflater;

	    public TabPagerAdapter(FragmentManager fragmentManager) {
	        super(fragmentManager);
	        inflater = LayoutInflater.from(getApplicationContext());
	    }

	    @Override
	    public int getCount() {
	        return titleResIds.length;
	    }

	    @Override
	    public View getViewForTab(int position, View convertView, ViewGroup container) {
	        // A recycled tab view is reused and only a new one is inflated; tab_top's root must be
	        // a TextView for the cast below.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.tab_top, container, false);
	        }
	        TextView textView = (TextView) convertView;
	        textView.setText(titleResIds[position]);
	        // Starting size and color for each tab; the indicator's transition listener changes
	        // the selected and unselected look as tabs change.
	        textView.setTextSize(16);
	        textView.setTextColor(getResources().getColor(R.color.text_666));
	        return convertView;
	    }

	    @Override
	    public Fragment getFragmentForPage(int position) {
	    	Fragment fragment = null;
	        // A position other than 0 or 1 returns null; getCount limits positions to those two.
	        switch (position) {
	            case 0:
	                fragment = new CommunityMsgFragment();
	                break;
	            case 1:
	                fragment = new SystemMsgFragment();
	                break;
	            default:
	            	break;
	            }
		return fragment;
	    }
	}
}
