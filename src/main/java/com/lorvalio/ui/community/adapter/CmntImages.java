package com.lorvalio.ui.community.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.lorvalio.LorvalioApplication;

/**
 * Shows a community image (a full address or a key on the image server) in a list row.
 */
public final class CmntImages {

    private CmntImages() {
    }

    public static String resolve(String urlOrKey) {
        if (TextUtils.isEmpty(urlOrKey)) {
            return "";
        }
        if (urlOrKey.startsWith("http://") || urlOrKey.startsWith("https://") || urlOrKey.startsWith("file:")
                || urlOrKey.startsWith("drawable:")) {
            return urlOrKey;
        }
        if (urlOrKey.startsWith("/")) {
            return "file://" + urlOrKey;
        }
        return LorvalioApplication.getApplication().getQnImageUrl(urlOrKey);
    }

    static void show(ImageView view, String urlOrKey, int defaultRes, boolean round) {
        LorvalioApplication app = LorvalioApplication.getApplication();
        if (TextUtils.isEmpty(urlOrKey)) {
            // For an empty reference, any load still running on a recycled view is cancelled
            // first, so an older image cannot replace the default after it is set.
            app.getImageLoder().cancelDisplayTask(view);
            view.setImageResource(defaultRes);
            return;
        }
        app.getImageLoder().displayImage(resolve(urlOrKey), view,
                round ? app.circleOptions(defaultRes) : app.normalOptions(defaultRes));
    }
}
