package com.lorvalio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Adds nothing to the pull-to-refresh list; each constructor passes straight to the matching super
 * constructor.
 */
public class BmbListView extends PullToRefreshListView {


    public BmbListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BmbListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
        super(context, mode, style);
    }

    public BmbListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public BmbListView(Context context) {
        super(context);
    }


}
