/*
 * Stand-in for the unserved linj camera library's CameraContainer: there is no camera device here,
 * so it shows an empty preview saying so and keeps its settings. Recording is simulated: startRecord
 * picks the clip's path under the root path (an absolute root as is, a relative one under the app's
 * external DCIM files folder, then "video/"), runs the progress bar and the time limit; stopRecord
 * writes an MP4 file (an ftyp box, a movie header with the clip's length and no tracks, and the clip's
 * media as an mdat box of noise, about 1 MB a second as a camera's clip weighs) there and
 * gives a plain thumbnail. takePicture hands back a plain grey picture.
 */
package com.linj.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraContainer extends FrameLayout {

    private static final String TAG = "CameraContainer";

    /** Longest recording; reaching it calls the OnVideoTimeFinishListener. */
    private static final long MAX_RECORD_MILLIS = 10000;
    private static final long PROGRESS_STEP_MILLIS = 100;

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
    /** Path of the clip being recorded, null when not recording. */
    private String vedioPath;
    private long recordStart;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - recordStart;
            progressBar.setProgress((int) Math.min(100, elapsed * 100 / MAX_RECORD_MILLIS));
            if (elapsed >= MAX_RECORD_MILLIS) {
                if (onVideoTimeFinishListener != null) {
                    onVideoTimeFinishListener.onVideoFinish();
                }
            } else {
                postDelayed(this, PROGRESS_STEP_MILLIS);
            }
        }
    };

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraView = new CameraView(context);
        addView(cameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView notice = new TextView(context);
        notice.setText("相机替代件：没有设备相机");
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

    /**
     * Only stores the value; no camera zooms, unlike the library, where this sets the camera's
     * zoom.
     */
    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * Only flips a flag and opens no camera, unlike the library, which switches between the
     * device's front and back cameras.
     */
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

    /** Stops the recording timer (progress and time limit). */
    public void stopRunnable() {
        removeCallbacks(progressRunnable);
    }

    public void setOnVideoTimeFinishListener(OnVideoTimeFinishListener listener) {
        this.onVideoTimeFinishListener = listener;
    }

    /** Starts a recording to a new file under the root path; true when it started. */
    public boolean startRecord() {
        // Nothing is captured here, unlike the library, which records from the camera; only the
        // clip path, the timer and the progress bar are set up.
        File dir = new File(videoRoot(), "video");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return false;
        }
        vedioPath = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
        recordStart = SystemClock.uptimeMillis();
        progressBar.setProgress(0);
        removeCallbacks(progressRunnable);
        postDelayed(progressRunnable, PROGRESS_STEP_MILLIS);
        return true;
    }

    private File videoRoot() {
        String root = rootPath == null ? "" : rootPath;
        if (new File(root).isAbsolute()) {
            return new File(root);
        }
        File base = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        return new File(base != null ? base : getContext().getFilesDir(), root);
    }

    /** Path of the current recording, null when none runs. */
    public String getVedioPath() {
        return vedioPath;
    }

    /**
     * Ends the recording: writes the clip's file and gives its thumbnail (also to the listener's
     * onAnimtionEnd); null when no recording runs or the file cannot be written.
     */
    public Bitmap stopRecord(TakePictureListener listener) {
        if (vedioPath == null) {
            return null;
        }
        String path = vedioPath;
        vedioPath = null;
        removeCallbacks(progressRunnable);
        try {
            // The file holds no recorded frames, unlike the library's recorder: its mdat is noise
            // of millis * 1000 bytes, for example 2,500,000 bytes for a 2.5 s clip.
            writeClip(new File(path), SystemClock.uptimeMillis() - recordStart);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + path, e);
            return null;
        }
        Bitmap thumbnail = plainBitmap(160, 120);
        if (listener != null) {
            listener.onAnimtionEnd(thumbnail, true);
        }
        return thumbnail;
    }

    /** A minimal MP4: ftyp box, moov holding only mvhd (timescale 1000, the clip's length), mdat. */
    private static void writeClip(File file, long millis) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp42");
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0); // version 0, no flags
            out.writeInt(0); // creation time
            out.writeInt(0); // modification time
            out.writeInt(1000); // timescale: milliseconds
            out.writeInt((int) millis); // duration
            out.writeInt(0x00010000); // rate 1.0
            out.writeShort(0x0100); // volume 1.0
            out.write(new byte[10]); // reserved
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                out.writeInt(m);
            }
            out.write(new byte[24]); // pre-defined
            out.writeInt(1); // next track id
            byte[] media = new byte[(int) millis * 1000];
            new java.util.Random(millis).nextBytes(media);
            out.writeInt(8 + media.length);
            out.writeBytes("mdat");
            out.write(media);
        } finally {
            out.close();
        }
    }

    private static Bitmap plainBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    /** Hands, after the current event, a plain picture to the listener (upright: orientation 0). */
    public void takePicture(final TakePictureListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // A fixed dark grey 640x480 bitmap, not a camera capture as in the library.
                Bitmap bitmap = plainBitmap(640, 480);
                listener.onTakePictureEnd(bitmap);
                listener.onTakePictureEnd(bitmap, 0);
                listener.onBitmapResult(bitmap, true);
                listener.onAnimtionEnd(bitmap, false);
            }
        });
    }
}
