/* Stand-in for the unserved ShizheFei indicator library: an IndicatorViewPager with more tabs than pages; the tabs past the last page all show the last page. */
package com.shizhefei.view.indicator;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

public class IndicatorViewPagerFake extends IndicatorViewPager {

    public IndicatorViewPagerFake(Indicator indicator, ViewPager viewPager) {
        super(indicator, viewPager);
    }

    @Override
    protected int pageForTab(int tab) {
        int pages = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        return Math.max(0, Math.min(tab, pages - 1));
    }

    @Override
    protected int tabForPage(int page) {
        // The current tab stays selected while it shows this page (e.g. two tabs on the last page).
        int currentTab = indicatorView.getCurrentItem();
        return pageForTab(currentTab) == page ? currentTab : page;
    }

    /** getCount() pages under getFakeCount() tabs. */
    public abstract static class IndicatorFragmentPagerAdapter
            extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public abstract int getFakeCount();

        @Override
        int getTabCount() {
            return getFakeCount();
        }
    }
}
