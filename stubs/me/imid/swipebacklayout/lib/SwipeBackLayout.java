/* Stand-in for the unserved SwipeBackLayout library: wraps the activity content; a drag from the left edge slides the content away and finishes the activity. */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private static final int EDGE_DP = 20;
    /** A drag past this share of the width finishes the activity. */
    private static final float FINISH_FRACTION = 0.3f;

    private final int edgeSize;
    private final int touchSlop;
    private Activity activity;
    private View content;
    private boolean enableGesture = true;
    private boolean edgeTouched;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Moves the activity's decor content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() == decor || decor.getChildCount() == 0) {
            return;
        }
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content = decorChild;
        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setEnableGesture(boolean enable) {
        this.enableGesture = enable;
        if (!enable) {
            resetDrag();
        }
    }

    public boolean isEnableGesture() {
        return enableGesture;
    }

    /** Slides the content out and finishes the activity. */
    public void scrollToFinishActivity() {
        if (content != null) {
            // Unlike the library, which animates the content sliding out and finishes the activity
            // once the slide ends, this stub moves the content off-screen at once and finishes
            // straight away.
            content.setTranslationX(getWidth());
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                edgeTouched = downX <= edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (edgeTouched && !dragging) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    if (dx > touchSlop && dx > Math.abs(dy)) {
                        dragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                edgeTouched = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                downX = event.getX();
                downY = event.getY();
                edgeTouched = downX <= edgeSize;
                dragging = false;
                return edgeTouched;
            case MotionEvent.ACTION_MOVE:
                if (edgeTouched && !dragging && event.getX() - downX > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    content.setTranslationX(Math.max(0, event.getX() - downX));
                }
                return dragging || edgeTouched;
            case MotionEvent.ACTION_UP:
                if (dragging && content.getTranslationX() > getWidth() * FINISH_FRACTION) {
                    // The window is made translucent only here, when a drag is released past the
                    // threshold. In the library, the helper's listener does this as soon as a drag
                    // starts.
                    Utils.convertActivityToTranslucent(activity);
                    scrollToFinishActivity();
                } else {
                    // A release short of the threshold snaps back with no animation, and the fling
                    // speed is ignored. The library animates the return and also finishes the
                    // activity on a rightward fling.
                    resetDrag();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetDrag();
                return true;
            default:
                return dragging;
        }
    }

    private void resetDrag() {
        dragging = false;
        edgeTouched = false;
        if (content != null) {
            content.setTranslationX(0);
        }
    }
}
