/*
 * Stand-in for the unserved Youzan shop SDK: ties the shop WebView to its client and page events.
 * The WebView gets the client and JavaScript; the events are kept but no page ever raises them here.
 */
package com.youzan.sdk;

import android.app.Activity;
import android.webkit.WebView;

import com.youzan.sdk.web.event.ShareDataEvent;
import com.youzan.sdk.web.event.UserInfoEvent;
import com.youzan.sdk.web.event.WXAppPayEvent;
import com.youzan.sdk.web.plugin.YouzanWebClient;

import java.util.ArrayList;
import java.util.List;

public class YouzanBridge {

    private final Activity activity;
    private final WebView webView;
    private YouzanWebClient webClient;
    private final List<Object> events = new ArrayList<>();

    private YouzanBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public static YouzanBridge build(Activity activity, WebView webView) {
        return new YouzanBridge(activity, webView);
    }

    public YouzanBridge setWebClient(YouzanWebClient webClient) {
        this.webClient = webClient;
        return this;
    }

    public YouzanBridge create() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webClient != null ? webClient : new YouzanWebClient());
        return this;
    }

    public YouzanBridge add(WXAppPayEvent event) {
        events.add(event);
        return this;
    }

    public YouzanBridge add(ShareDataEvent event) {
        events.add(event);
        return this;
    }

    public YouzanBridge add(UserInfoEvent event) {
        events.add(event);
        return this;
    }
}
