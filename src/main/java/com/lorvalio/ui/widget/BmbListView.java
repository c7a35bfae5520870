package com.lorvalio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvalio.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The pull-to-refresh list with the app's "load more" footer: getFooterLoadingView adds a footer
 * row (spinner and text) to the list, and the load-more members drive it.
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


    private FooterLoadingView footerLoadingView;
    private boolean hasNextPage = true;
    private boolean loadingMore;

    /** The list's footer row (added to the list on the first call), hidden until a load starts. */
    public FooterLoadingView getFooterLoadingView() {
        if (footerLoadingView == null) {
            footerLoadingView = new FooterLoadingView(getContext());
            footerLoadingView.setVisibility(View.GONE);
            getRefreshableView().addFooterView(footerLoadingView, null, false);
        }
        return footerLoadingView;
    }

    /** Whether another page can be loaded; without one the footer goes away. */
    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
        if (!hasNextPage) {
            loadingMore = false;
            getFooterLoadingView().stopLoading();
            getFooterLoadingView().setVisibility(View.GONE);
        }
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    /** After a failed load: true shows the footer with the "pull up to retry" text, false hides it. */
    public void toggleFootStatus(boolean failed) {
        loadingMore = false;
        FooterLoadingView footer = getFooterLoadingView();
        footer.stopLoading();
        if (failed) {
            footer.setText(getContext().getString(R.string.bmb_list_load_failed));
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    /** Ends a pull-to-refresh and a running "load more". */
    public void stopRefreshing() {
        loadingMore = false;
        onRefreshComplete();
        if (footerLoadingView != null) {
            footerLoadingView.stopLoading();
            footerLoadingView.setVisibility(View.GONE);
        }
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** Shows the footer spinner while the next page loads. */
    public void showLoadingMore() {
        loadingMore = true;
        FooterLoadingView footer = getFooterLoadingView();
        footer.startLoading();
        footer.setVisibility(View.VISIBLE);
    }

    /**
     * The footer row: a small spinner and a line of text.
     */
    public static class FooterLoadingView extends LinearLayout {
        private final ProgressBar progressBar;
        private final TextView textView;

        public FooterLoadingView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(progressBar);
            textView = new TextView(context);
            textView.setPadding(padding / 2, 0, 0, 0);
            textView.setTextColor(0xFF888888);
            textView.setText(R.string.loading);
            addView(textView);
        }

        public void startLoading() {
            progressBar.setVisibility(View.VISIBLE);
            textView.setText(R.string.loading);
        }

        public void stopLoading() {
            progressBar.setVisibility(View.GONE);
        }

        public void setText(CharSequence text) {
            textView.setText(text);
        }
    }
}
