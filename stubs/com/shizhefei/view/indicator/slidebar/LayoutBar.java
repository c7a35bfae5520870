/* Stand-in for the unserved ShizheFei indicator library: a slide bar inflated from a layout; its size comes from the layout's width and height (match_parent: the tab's). */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LayoutBar implements ScrollBar {

    private final View view;
    private final Gravity gravity;

    public LayoutBar(Context context, int layoutId, Gravity gravity) {
        this.view = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
        this.gravity = gravity;
    }

    @Override
    public int getHeight(int tabHeight) {
        return size(view.getLayoutParams().height, tabHeight, false);
    }

    @Override
    public int getWidth(int tabWidth) {
        return size(view.getLayoutParams().width, tabWidth, true);
    }

    private int size(int param, int tabSize, boolean horizontal) {
        if (param >= 0) {
            return param;
        }
        if (param == ViewGroup.LayoutParams.MATCH_PARENT) {
            return tabSize;
        }
        // wrap_content: the view's own size, at most the tab's.
        int spec = View.MeasureSpec.makeMeasureSpec(tabSize, View.MeasureSpec.AT_MOST);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (horizontal) {
            view.measure(spec, unspecified);
            return view.getMeasuredWidth();
        }
        view.measure(unspecified, spec);
        return view.getMeasuredHeight();
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }
}
