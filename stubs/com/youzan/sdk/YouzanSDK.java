/*
 * Stand-in for the unserved Youzan shop SDK (web shop and billing). There is no shop server:
 * registering a user answers onFailed with a QueryError, at once on the calling thread.
 */
package com.youzan.sdk;

import android.content.Context;
import android.webkit.WebView;

import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

public final class YouzanSDK {

    private YouzanSDK() {
    }

    public static void init(Context context, String userAgent) {
    }

    public static void asyncRegisterUser(YouzanUser user, OnRegister callback) {
        if (callback != null) {
            callback.onFailed(new QueryError(-1, "no shop server"));
        }
    }

    /** Nothing to sync the user with. */
    public static void syncRegisterUser(WebView webView, YouzanUser user) {
    }
}
