/* Stand-in for the unserved ShizheFei indicator library: a row of equally wide tabs with a slide bar under (or behind) the selected one. */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class FixedIndicatorView extends LinearLayout implements Indicator {

    private IndicatorAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionListener onTransitionListener;
    private ScrollBar scrollBar;
    private int currentItem;
    /** Where the bar is: between tab barPosition and barPosition + 1, barOffset of the way. */
    private int barPosition;
    private float barOffset;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildTabs();
        }
    };

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = indexOfChild(v);
            if (position < 0 || position == currentItem) {
                return;
            }
            int preSelect = currentItem;
            setCurrentItem(position);
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(v, position, preSelect);
            }
        }
    };

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuildTabs();
    }

    @Override
    public IndicatorAdapter getIndicatorAdapter() {
        return adapter;
    }

    private void rebuildTabs() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View tab = adapter.getView(i, old, this);
            if (tab != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                if (tab.getParent() != null) {
                    ((android.view.ViewGroup) tab.getParent()).removeView(tab);
                }
                addView(tab, i);
            }
            // Each tab gets weight 1, so tabs are always equally wide; the library's
            // FixedIndicatorView also offers other split methods through setSplitMethod, which
            // this stub lacks.
            tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tab.setOnClickListener(tabClickListener);
        }
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        barPosition = currentItem;
        barOffset = 0;
        updateTabs();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    public void setCurrentItem(int item) {
        if (item < 0 || item >= getChildCount()) {
            return;
        }
        currentItem = item;
        barPosition = item;
        barOffset = 0;
        updateTabs();
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        barPosition = position;
        barOffset = position + 1 < getChildCount() ? positionOffset : 0;
        updateTabs();
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        this.onTransitionListener = listener;
        updateTabs();
    }

    /** Marks the selected tab and gives every tab its share of the selection. */
    private void updateTabs() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == currentItem);
            if (onTransitionListener != null) {
                float percent = 0;
                if (i == barPosition) {
                    percent = 1 - barOffset;
                } else if (i == barPosition + 1) {
                    percent = barOffset;
                }
                onTransitionListener.onTransition(tab, i, percent);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean behind = scrollBar != null
                && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (behind) {
            drawScrollBar(canvas);
        }
        super.dispatchDraw(canvas);
        if (!behind) {
            drawScrollBar(canvas);
        }
    }

    private void drawScrollBar(Canvas canvas) {
        if (scrollBar == null || barPosition < 0 || barPosition >= getChildCount()) {
            return;
        }
        View slideView = scrollBar.getSlideView();
        if (slideView == null) {
            return;
        }
        View from = getChildAt(barPosition);
        View to = barPosition + 1 < getChildCount() ? getChildAt(barPosition + 1) : from;
        int tabHeight = getHeight();
        int fromWidth = scrollBar.getWidth(from.getWidth());
        int toWidth = scrollBar.getWidth(to.getWidth());
        float fromCenter = from.getLeft() + from.getWidth() / 2f;
        float toCenter = to.getLeft() + to.getWidth() / 2f;
        int width = Math.round(fromWidth + (toWidth - fromWidth) * barOffset);
        float center = fromCenter + (toCenter - fromCenter) * barOffset;
        int height = Math.min(scrollBar.getHeight(tabHeight), tabHeight);
        if (width <= 0 || height <= 0) {
            return;
        }
        float top;
        switch (scrollBar.getGravity()) {
            case TOP:
                top = 0;
                break;
            case BOTTOM:
                top = tabHeight - height;
                break;
            default:
                top = (tabHeight - height) / 2f;
                break;
        }
        slideView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        slideView.layout(0, 0, width, height);
        int saved = canvas.save();
        canvas.translate(center - width / 2f, top);
        slideView.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
