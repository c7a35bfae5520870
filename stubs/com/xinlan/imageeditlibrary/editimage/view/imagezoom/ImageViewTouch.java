/* Stand-in for the unserved image-edit library's ImageViewTouch: the fitted image view, reporting single taps to a listener. */
package com.xinlan.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ImageViewTouch extends ImageViewTouchBase {

    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed(MotionEvent e);
    }

    private OnImageViewTouchSingleTapListener singleTapListener;
    private final GestureDetector gestureDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTapConfirmed(e);
                }
                return true;
            }
        });
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    /**
     * Only single taps are detected; the library's ImageViewTouch also pinch-zooms,
     * double-tap-zooms and pans, so touches never change the image matrix here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
