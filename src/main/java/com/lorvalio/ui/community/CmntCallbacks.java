/*
 * Holds small callback classes that community screens extend. MessageCallback toasts the server's
 * message, when there is one, and then calls done. ReportCallback adds a toast of the failure
 * text. PublishCallback lets the subclass read the answer through published, toasts a message,
 * broadcasts refreshAction locally and closes the screen. On failure it enables the publish button
 * again. ShareResult toasts the outcome of a share.
 */
package com.lorvalio.ui.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/** Answers many community screens handle alike. */
final class CmntCallbacks {

    /**
     * No instances; the class only groups the nested types.
     */
    private CmntCallbacks() {
    }

    /** The message the server has for the user is shown, when there is one; then the screen's own work. */
    static class MessageCallback extends BaseHttpClient {
        final Context context;

        MessageCallback(Context context) {
            this.context = context;
        }

        /** The screen's own work after the message; none by default. */
        void done(String responseString) {
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // The message is read from the answer by CmntJson.message. An empty or missing one
            // gives no toast.
            String msg = CmntJson.message(responseString);
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
            // done runs whether or not a message was shown.
            done(responseString);
        }
    }

    /** As MessageCallback; a failure shows the server's reason. */
    static class ReportCallback extends MessageCallback {

        ReportCallback(Context context) {
            super(context);
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            // The raw response text is shown as the failure reason.
            Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Published: the server's message (or the general one), the list screen is told to reload
     * (refreshAction) and the screen closes; a failure enables the publish button again and shows
     * the server's reason.
     */
    static class PublishCallback extends BaseHttpClient {
        private final Activity activity;
        private final View publishButton;
        private final String refreshAction;

        PublishCallback(Activity activity, View publishButton, String refreshAction) {
            this.activity = activity;
            this.publishButton = publishButton;
            this.refreshAction = refreshAction;
        }

        /** The screen's own work with the answer, before the message; none by default. */
        void published(String responseString) {
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // Runs first, while the activity is still open, so the subclass can use the answer
            // before the screen closes.
            published(responseString);
            String msg = CmntJson.message(responseString);
            // Falls back to the release string when the server sends no message.
            Toast.makeText(activity, TextUtils.isEmpty(msg) ? activity.getString(R.string.release) : msg, Toast.LENGTH_SHORT).show();
            // Every receiver registered in this app for refreshAction gets the broadcast, which is
            // how the list screen learns to reload.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(refreshAction));
            activity.finish();
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            // Enabled again so the user can retry, which assumes the caller disabled the button
            // when it sent the request.
            publishButton.setEnabled(true);
            Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();
        }
    }

    /** The share service's answer. */
    static class ShareResult implements UMShareListener {
        private final Context context;

        ShareResult(Context context) {
            this.context = context;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The platform's name comes first, followed by the success text.
            Toast.makeText(context, platform + " " + context.getString(R.string.share_success), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, platform + " " + context.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancelled share shows the same text as a failed one.
            Toast.makeText(context, platform + " " + context.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
