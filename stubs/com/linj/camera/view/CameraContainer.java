/*
 * Stand-in for the unserved linj camera library's CameraContainer: there is no camera device here,
 * so it shows an empty preview saying so, keeps its settings, starts no recording (startRecord gives
 * false, stopRecord gives null) and answers takePicture with a failed result.
 */
package com.linj.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CameraContainer extends FrameLayout {

    private static final String TAG = "CameraContainer";

    /** Results of a capture. Each method does nothing unless the listener overrides it. */
    public interface TakePictureListener {
        /** A picture was taken. */
        default void onTakePictureEnd(Bitmap bitmap) {
        }

        /** A picture was taken; orientationDegree turns it upright. */
        default void onTakePictureEnd(Bitmap bitmap, int orientationDegree) {
        }

        /** The capture ended; success false means there is no picture (bitmap null). */
        default void onBitmapResult(Bitmap bitmap, boolean success) {
        }

        /** The capture or recording animation ended. */
        default void onAnimtionEnd(Bitmap bitmap, boolean isVideo) {
        }
    }

    /** Called when a recording reaches its time limit. */
    public interface OnVideoTimeFinishListener {
        void onVideoFinish();
    }

    private final CameraView cameraView;
    private final ProgressBar progressBar;
    private OnVideoTimeFinishListener onVideoTimeFinishListener;
    private String rootPath;
    private boolean recordMode;
    private boolean frontCamera;
    private int mode;
    private int zoom;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraView = new CameraView(context);
        addView(cameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView notice = new TextView(context);
        notice.setText("Camera not available");
        notice.setTextColor(Color.WHITE);
        addView(notice, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setFlashMode(CameraView.FlashMode flashMode) {
        cameraView.setFlashMode(flashMode);
    }

    public CameraView.FlashMode getFlashMode() {
        return cameraView.getFlashMode();
    }

    public void setRecordMode(boolean recordMode) {
        this.recordMode = recordMode;
    }

    /** Mode code from the caller (e.g. 0 photo, 5 record); kept, nothing to switch. */
    public void switchMode(int mode) {
        this.mode = mode;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** Shows or hides the recording progress bar. */
    public void displayProgressbar(boolean display) {
        progressBar.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void reInitProgress() {
        progressBar.setProgress(0);
    }

    /** Stops the recording timer; none runs without a camera. */
    public void stopRunnable() {
    }

    public void setOnVideoTimeFinishListener(OnVideoTimeFinishListener listener) {
        this.onVideoTimeFinishListener = listener;
    }

    /** False: there is no camera to record with. */
    public boolean startRecord() {
        Log.w(TAG, "no camera: recording not started (root " + rootPath + ")");
        return false;
    }

    /** Path of the current recording; null, as nothing is recorded. */
    public String getVedioPath() {
        return null;
    }

    /** Ends the recording and gives its thumbnail; null, as nothing was recorded. */
    public Bitmap stopRecord(TakePictureListener listener) {
        return null;
    }

    /** Reports, after the current event, a failed capture: onBitmapResult(null, false). */
    public void takePicture(final TakePictureListener listener) {
        Log.w(TAG, "no camera: no picture taken");
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBitmapResult(null, false);
            }
        });
    }
}
