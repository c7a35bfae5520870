/* Stand-in for the unserved ShizheFei indicator library: ties an Indicator to a ViewPager (tab clicks select pages, page changes select tabs). */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {

    protected final Indicator indicatorView;
    protected final ViewPager viewPager;
    private IndicatorPagerAdapter adapter;
    private OnIndicatorPageChangeListener onIndicatorPageChangeListener;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                int page = pageForTab(select);
                if (IndicatorViewPager.this.viewPager.getCurrentItem() != page) {
                    IndicatorViewPager.this.viewPager.setCurrentItem(page, true);
                }
                notifyPageChange(preSelect, select);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int tab = positionOffset == 0 ? tabForPage(position) : position;
                indicatorView.onPageScrolled(tab, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                int preSelect = indicatorView.getCurrentItem();
                int tab = tabForPage(position);
                if (tab != preSelect) {
                    indicatorView.setCurrentItem(tab);
                    notifyPageChange(preSelect, tab);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setAdapter(IndicatorPagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter.getPagerAdapter());
        indicatorView.setAdapter(adapter.getIndicatorAdapter());
        indicatorView.setCurrentItem(tabForPage(viewPager.getCurrentItem()));
    }

    public IndicatorPagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        this.onIndicatorPageChangeListener = listener;
    }

    public void setCurrentItem(int item, boolean anim) {
        int preSelect = indicatorView.getCurrentItem();
        indicatorView.setCurrentItem(item);
        viewPager.setCurrentItem(pageForTab(item), anim);
        if (item != preSelect) {
            notifyPageChange(preSelect, item);
        }
    }

    public int getCurrentItem() {
        return indicatorView.getCurrentItem();
    }

    public Indicator getIndicatorView() {
        return indicatorView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** The pager page shown for a tab; one page per tab here. */
    protected int pageForTab(int tab) {
        return tab;
    }

    /** The tab selected for a pager page; one tab per page here. */
    protected int tabForPage(int page) {
        return page;
    }

    private void notifyPageChange(int preItem, int currentItem) {
        if (onIndicatorPageChangeListener != null) {
            onIndicatorPageChangeListener.onIndicatorPageChange(preItem, currentItem);
        }
    }

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /** Gives both the indicator's tabs and the pager's pages. */
    public interface IndicatorPagerAdapter {
        PagerAdapter getPagerAdapter();

        Indicator.IndicatorAdapter getIndicatorAdapter();

        void notifyDataSetChanged();
    }

    /** Tabs from getViewForTab, pages from getFragmentForPage. */
    public abstract static class IndicatorFragmentPagerAdapter implements IndicatorPagerAdapter {

        private final FragmentPagerAdapter pagerAdapter;
        private final Indicator.IndicatorAdapter indicatorAdapter = new Indicator.IndicatorAdapter() {
            @Override
            public int getCount() {
                return getTabCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getViewForTab(position, convertView, parent);
            }
        };

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        /** Number of tabs; the same as the number of pages here. */
        int getTabCount() {
            return getCount();
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }

        @Override
        public Indicator.IndicatorAdapter getIndicatorAdapter() {
            return indicatorAdapter;
        }

        @Override
        public void notifyDataSetChanged() {
            indicatorAdapter.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
