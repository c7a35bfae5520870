/*
 * Shows a three-tab screen of articles. A ViewPager is paired with a tab indicator through
 * IndicatorViewPager, and its adapter supplies one text tab and one EssayHighlightFragment per
 * topic. onCreate sets the indicator styling first and attaches the adapter last. The title bar's
 * back button finishes the activity. Each fragment gets a type constant that picks the article
 * category it loads, and each fragment creation logs an analytics event through TCAgent.
 */
package com.lorvalio.ui.essay_highlight;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.tendcloud.tenddata.TCAgent;

public class EssayHighlightActivity extends BaseActivity implements View.OnClickListener {

    private Indicator indicator;
    private IndicatorViewPager indicatorViewPager;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before any content view is set, so it comes before both
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essay_highlight);
        setTitleInfo(R.string.essay_highlight);
        findViewById(R.id.left_btn).setOnClickListener(this);

        Resources res = getResources();

        viewPager = (ViewPager) findViewById(R.id.fragment_essayhightlight_viewPager);
        indicator = (Indicator) findViewById(R.id.fragment_essayhightlight_indicator);
        // A green bar of thickness 10 marks the selected tab.
        indicator.setScrollBar(new ColorBar(getApplicationContext(), Color.GREEN, 10));
        // 设置样式变换
        int selectColor = res.getColor(R.color.default_green);
        int unSelectColor = res.getColor(R.color.gray);
        // As the pager scrolls, tab text blends between the two colors and between size 20
        // (selected) and 18 (unselected).
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(20, 18));




        // A limit of 3 is more than the two neighbours any of the three pages can have, so every
        // page view stays alive while swiping and keeps its loaded list.
        viewPager.setOffscreenPageLimit(3);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }

    /**
     * Supplies tabs and pages. The titles array fixes the page count at 3, which must match the
     * cases in getFragmentForPage.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private String[] list = {"心智成长", "安全管理", "健康护理"};
        private LayoutInflater inflater;

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused when one is given. The layout's root must be a
            // TextView for the cast below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(list[position]);
            textView.setTextSize(18);
            // Every tab starts gray at size 18, the same as the unselected style above; the
            // transition listener restyles the current tab.
            textView.setTextColor(getResources().getColor(R.color.gray));
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // This stays null for any position other than 0, 1 or 2; getCount keeps positions
            // inside that range.
            Fragment mainFragment = null;
            switch (position){
                case 0:
                    // Each case logs an analytics event when the adapter asks for that page's
                    // fragment, then builds the fragment with its category code.
                    TCAgent.onEvent(EssayHighlightActivity.this, "EVENT月育知道", "Label心智成长");
                    mainFragment = EssayHighlightFragment.newInstance(EssayHighlightFragment.ESSAY_HIGH_LIGHT_EDUCATION);
                    break;
                case 1:
                    TCAgent.onEvent(EssayHighlightActivity.this, "EVENT月育知道", "Label安全管理");
                    mainFragment = EssayHighlightFragment.newInstance(EssayHighlightFragment.ESSAY_HIGH_LIGHT_SAFE);
                    break;
                case 2:
                    TCAgent.onEvent(EssayHighlightActivity.this, "EVENT月育知道", "Label健康护理");
                    mainFragment = EssayHighlightFragment.newInstance(EssayHighlightFragment.ESSAY_HIGH_LIGHT_PROTECT);
                    break;
            }
            return mainFragment;
        }
    }
}
