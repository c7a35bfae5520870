/*
 * Builds its single child itself: a vertical LinearLayout holding a frame for the header (zoom
 * view underneath, header view on top), followed by the content view. A downward drag that starts
 * while scrolled to the top is taken from the children by onInterceptTouchEvent or picked up in
 * onTouchEvent, and raises the header frame's height by half the drag. On release or cancel,
 * springBack animates the height back to the resting height given by setHeaderLayoutParams, which
 * must be called with a positive height for any zooming to happen.
 */
package com.lorvalio.ui.widget.pulltozoomview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view with a header on top of its content: a zoom view (the picture) under a header
 * view. Pulling down while scrolled to the top stretches the header, and letting go springs it
 * back.
 */
public class PullToZoomScrollViewEx extends ScrollView implements IPullToZomm<ScrollView> {

    /**
     * Divides the drag distance, so a 100 pixel pull makes the header 50 pixels taller.
     */
    private static final float FRICTION = 2.0f;
    private static final long SPRING_BACK_MS = 200;

    private final LinearLayout rootContainer;
    private final FrameLayout headerContainer;
    private View headerView;
    private View zoomView;
    private View contentView;
    /**
     * Resting header height in pixels; zero or a negative layout constant such as MATCH_PARENT
     * turns zooming off.
     */
    private int headerHeight;
    private boolean zoomEnabled = true;
    /**
     * True from the moment a pull is recognised until the finger lifts or the gesture is
     * cancelled.
     */
    private boolean zooming;
    private float lastMotionY;
    /**
     * Y of the ACTION_DOWN that began the gesture; the pull is measured from here, not from the
     * last move.
     */
    private float initialMotionY;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the root container to the view's height when the content is short.
        setFillViewport(true);
        setVerticalScrollBarEnabled(false);
        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        rootContainer.addView(headerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(rootContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderView(View headerView) {
        if (this.headerView != null) {
            // Removing the previous view first keeps only one header view in the frame.
            headerContainer.removeView(this.headerView);
        }
        this.headerView = headerView;
        if (headerView != null) {
            headerContainer.addView(headerView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** The zoom view sits under the header view and fills the header. */
    public void setZoomView(View zoomView) {
        if (this.zoomView != null) {
            headerContainer.removeView(this.zoomView);
        }
        this.zoomView = zoomView;
        if (zoomView != null) {
            // Index 0 puts the zoom view beneath any header view already added.
            headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setScrollContentView(View contentView) {
        if (this.contentView != null) {
            rootContainer.removeView(this.contentView);
        }
        this.contentView = contentView;
        if (contentView != null) {
            rootContainer.addView(contentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Sets the header's size (its resting height). */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        // Must run before any zooming: the guards in both touch methods need a positive
        // headerHeight, and springBack returns to this value.
        headerHeight = layoutParams.height;
        headerContainer.setLayoutParams(layoutParams);
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (zoomEnabled && headerHeight > 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Recorded here so that both touch methods measure the pull from the same
                    // starting point.
                    initialMotionY = lastMotionY = ev.getY();
                    zooming = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move more than 8 pixels below the start while at the top claims the
                    // gesture; upward drags, or any drag while scrolled, keep normal scrolling.
                    if (getScrollY() == 0 && ev.getY() - initialMotionY > 8) {
                        zooming = true;
                        lastMotionY = ev.getY();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Catches a pull when no child took the down event, because interception then never
        // happens.
        if (!zooming && zoomEnabled && headerHeight > 0 && ev.getAction() == MotionEvent.ACTION_MOVE
                && getScrollY() == 0 && ev.getY() - initialMotionY > 8) {
            zooming = true;
        }
        if (zooming) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int pulled = (int) ((ev.getY() - initialMotionY) / FRICTION);
                    // Negative pulls, with the finger back above the start, clamp to the resting
                    // height rather than shrinking the header.
                    setHeaderHeight(headerHeight + Math.max(0, pulled));
                    lastMotionY = ev.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    zooming = false;
                    springBack();
                    return true;
                default:
                    // Other actions during a pull are consumed so the scroll view does not scroll
                    // as well.
                    return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
    }

    private void springBack() {
        // Nothing to animate if the header is at or below its rest height.
        final int from = headerContainer.getLayoutParams().height;
        if (from <= headerHeight) {
            return;
        }
        final long start = SystemClock.uptimeMillis();
        final DecelerateInterpolator interpolator = new DecelerateInterpolator(2f);
        // Each frame re-posts itself until 200 ms have passed; with DecelerateInterpolator(2) the
        // fraction is 1 - (1 - t)^4, so going from 450 to a rest of 300, at t = 0.5 the height is
        // 450 - 150 * 0.9375 = 309.
        post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) SPRING_BACK_MS);
                float f = interpolator.getInterpolation(t);
                // At t = 1 this lands exactly on headerHeight.
                setHeaderHeight((int) (from - (from - headerHeight) * f));
                if (t < 1f) {
                    post(this);
                }
            }
        });
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return zoomEnabled;
    }

    @Override
    public boolean isHideHeader() {
        // No header view, or one that is invisible or gone, counts as hidden.
        return headerView == null || headerView.getVisibility() != VISIBLE;
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    @Override
    public View getZoomView() {
        return zoomView;
    }

    public View getScrollContentView() {
        return contentView;
    }

    @Override
    public boolean isParallax() {
        return false;
    }

    @Override
    public boolean isZooming() {
        return zooming;
    }

    @Override
    public void handleStyledAttributes(TypedArray paramTypedArray) {
    }

    @Override
    public ScrollView getPullRootView() {
        return this;
    }
}
