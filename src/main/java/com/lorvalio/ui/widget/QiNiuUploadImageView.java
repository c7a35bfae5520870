/*
 * A square image tile that shows one picked picture and uploads local files through the
 * application's Qiniu UploadManager, with progress on a circular bar. setImageData chooses the
 * path: an already uploaded key is displayed from the image host with no upload. Otherwise
 * initViewData shows the local file and starts uploadImage, or shows only the drawable when there
 * is no path. Progress reaches the bar through mHandler messages whose what is the percentage. On
 * completion the returned key is kept in uploadurl and reported with the view's Integer tag as the
 * position.
 */
package com.lorvalio.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * @功能 上传进度
 */
public class QiNiuUploadImageView extends FrameLayout {
    private ImageLoader mImageLoadering;
    /**
     * The Handler binds to the looper of the thread that builds the view, so progress updates the
     * bar on that thread; a value of 100 also hides it.
     */
    private Handler mHandler = new Handler() {//修改ui
        public void handleMessage(Message msg) {
            progressbar.setProgress(msg.what);
            if (msg.what == 100)
                progressbar.setVisibility(View.GONE);
        }
    };
    private SquareImageView imageview;
    private NumberCircleProgressBar progressbar;
    /**
     * Holds the key from a finished upload or the qnUrl passed in; it stays null while a local
     * file is uploading or after a failed upload.
     */
    private String uploadurl;//七牛地址

    public QiNiuUploadImageView(Context context) {
        this(context, null);
    }

    public QiNiuUploadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QiNiuUploadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mImageLoadering = LorvalioApplication.getApplication().getImageLoder();
        View v = LayoutInflater.from(context).inflate(R.layout.view_qiniu_upload_imageview, this);
        imageview = (SquareImageView) v.findViewById(R.id.imageview);
        progressbar = (NumberCircleProgressBar) v.findViewById(R.id.progressbar);
    }


    /**
     * An empty path loads "" so the loader shows only the drawableId image. A real path is shown
     * from local storage, and its upload starts at once.
     */
    public void initViewData(String token, String path, int drawableId) {
        if (TextUtils.isEmpty(path)) {
            progressbar.setVisibility(View.GONE);
            mImageLoadering.displayImage("", imageview, LorvalioApplication.getApplication().normalOptions(drawableId),null);
        } else {
            progressbar.setVisibility(View.VISIBLE);
            mImageLoadering.displayImage("file:///" + path, imageview, LorvalioApplication.getApplication().normalOptions(drawableId),null);
            uploadImage(token, path);
        }
    }


    //上传文件
    private void uploadImage(String token, String path) {
        try {
            File f = new File(path);
            // A missing file starts no upload, calls no listener, and leaves the bar visible.
            if (f.exists()) {
                // The key is the MD5 of the file's content, so the same file uploaded twice gets
                // the same key.
                String md5name = FileUtils.getMd5ByFile(f);
                UploadManager uploadManager = LorvalioApplication.getApplication().getUploadManager();
                uploadManager.put(path, md5name, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                                // A non-null response counts as success; the key comes from its
                                // "key" field, or "" if that is absent. The bar is hidden by the
                                // 100 progress message, not here.
                                if (jsonObject != null) {
                                    String qnHeaderUrl = jsonObject.optString("key", "");
                                    setUploadurl(qnHeaderUrl);
                                    if (imageOpListener != null && getTag() instanceof Integer) {
                                        imageOpListener.onUploaded((Integer) getTag(), qnHeaderUrl);
                                    }
                                } else {
                                    // On failure the bar is hidden and uploadurl stays as
                                    // setImageData left it, null.
                                    progressbar.setVisibility(View.GONE);
                                    if (imageOpListener != null && getTag() instanceof Integer) {
                                        imageOpListener.onUploadFailed((Integer) getTag());
                                    }
                                }
                            }
                        }, new UploadOptions(null, null, false, new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                System.out.println("progress:" + "[key]=" + key + ";[percent]=" + percent);
                                // The fraction becomes a whole percentage: 0.374 sends 37, and 1.0
                                // sends 100, which hides the bar.
                                mHandler.sendEmptyMessage((int) (100 * percent));
                            }
                        }, null));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The image of one picked file in a publish screen: an image already on the image host (qnUrl)
     * is shown from there, a local file (path) is shown and uploaded with token, and no path shows
     * only the drawable (the "add" tile). width, height and cacheDir are hints for the caller's
     * layout and cache; this view sizes itself square.
     */
    public void setImageData(String token, String path, String width, String height, String qnUrl, int drawableId, String cacheDir) {
        if (!TextUtils.isEmpty(qnUrl)) {
            progressbar.setVisibility(View.GONE);
            setUploadurl(qnUrl);
            mImageLoadering.displayImage(LorvalioApplication.getApplication().getQnImageUrl(qnUrl), imageview,
                    LorvalioApplication.getApplication().normalOptions(drawableId), null);
        } else {
            // Clears any key left from an earlier bind before a new local file or empty tile is
            // shown.
            setUploadurl(null);
            initViewData(token, path, drawableId);
        }
    }

    /** Told when the user asks to delete the image (long press) and when its upload finished or failed. */
    public interface OnImageOpListener {
        void onDelete(int position);

        /**
         * The defaults let a listener implement only onDelete.
         */
        default void onUploaded(int position, String key) {
        }

        default void onUploadFailed(int position) {
        }
    }

    private OnImageOpListener imageOpListener;

    /** The position given to the listener is this view's tag (an Integer). */
    public void setOnImageOpListener(OnImageOpListener listener) {
        this.imageOpListener = listener;
        // Returns false when the tag is not an Integer, so the long press is not consumed.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (imageOpListener != null && getTag() instanceof Integer) {
                    imageOpListener.onDelete((Integer) getTag());
                    return true;
                }
                return false;
            }
        });
    }

    public String getUploadurl() {
        return uploadurl;
    }

    public void setUploadurl(String uploadurl) {
        this.uploadurl = uploadurl;
    }


}
