/* Stand-in for the unserved ShizheFei indicator library: the tab indicator contract (tabs from an adapter, a selection, a slide bar and text transitions). */
package com.shizhefei.view.indicator;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    IndicatorAdapter getIndicatorAdapter();

    void setOnItemSelectListener(OnItemSelectedListener listener);

    /** Selects a tab without calling the item-selected listener. */
    void setCurrentItem(int item);

    int getCurrentItem();

    /** Moves the slide bar and the transitions between tab position and position + 1. */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void setScrollBar(ScrollBar scrollBar);

    void setOnTransitionListener(OnTransitionListener listener);

    /** Called when the user selects a tab by clicking it. */
    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    /** Called for each tab with how selected it is, from 0 (not at all) to 1 (fully). */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    /** Gives the indicator its tab count and tab views. */
    abstract class IndicatorAdapter {

        private final DataSetObservable observable = new DataSetObservable();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }
}
