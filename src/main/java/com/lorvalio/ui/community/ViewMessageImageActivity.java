/*
 * Full-screen viewer for the single picture given as the "url" extra. The application's shared
 * ImageLoader draws it into one ImageView, and two small listener classes handle closing the
 * screen and load errors.
 */
package com.lorvalio.ui.community;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.base.BaseLandActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 查看大图
 */
public class ViewMessageImageActivity  extends BaseLandActivity {
    private ImageLoader imageLoader;
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so the window is already full-screen when
        // the layout is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_message_image);
        // The loader comes from the application object and is not created here.
        imageLoader = LorvalioApplication.getApplication().getImageLoder();
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new ImageClickListener(this));
        if(getIntent() != null){
            String imageUrl = getIntent().getStringExtra("url");
            // With no url, or an empty one, nothing is loaded and the screen stays blank until
            // tapped.
            if(!TextUtils.isEmpty(imageUrl)){
                imageLoader.displayImage(imageUrl, imageView, new ImageLoadListener(this));
            }
        }
    }

    /** A tap on the picture closes the viewer. */
    static class ImageClickListener implements View.OnClickListener {
        private final ViewMessageImageActivity activity;

        ImageClickListener(ViewMessageImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** A picture that cannot be loaded is reported. */
    static class ImageLoadListener extends SimpleImageLoadingListener {
        private final ViewMessageImageActivity activity;

        ImageLoadListener(ViewMessageImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Only a toast appears; the viewer stays open on its blank image until the user taps
            // it.
            Toast.makeText(activity, R.string.fail_get_data, Toast.LENGTH_SHORT).show();
        }
    }
}
