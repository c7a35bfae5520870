/* Stand-in for the unserved Getui (igexin) push SDK: no push service; delivers nothing by itself and sends no feedback anywhere. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Empty, unlike Getui's, which starts the push service, so no push broadcast ever arrives.
     */
    public void initialize(Context context) {
    }

    /** Returns false: there is no push server to receive the feedback. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
