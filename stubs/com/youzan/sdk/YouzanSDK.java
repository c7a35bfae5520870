/*
 * Stand-in for the unserved Youzan shop SDK (web shop and billing). Registering the shop user is
 * no payment: it answers onSuccess at once on the calling thread, so the shop page loads in the
 * WebView. Payment never succeeds (no page raises the pay event; see WXAppPayEvent).
 */
package com.youzan.sdk;

import android.content.Context;
import android.webkit.WebView;

import com.youzan.sdk.http.engine.OnRegister;

public final class YouzanSDK {

    private YouzanSDK() {
    }

    /**
     * Ignores both arguments, which the Youzan SDK uses to set itself up.
     */
    public static void init(Context context, String userAgent) {
    }

    public static void asyncRegisterUser(YouzanUser user, OnRegister callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Nothing to sync the user with. */
    public static void syncRegisterUser(WebView webView, YouzanUser user) {
    }
}
