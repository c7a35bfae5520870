/* Stand-in for the unserved Youzan shop SDK: the shop WebView's client. Pages load in the WebView as with a plain WebViewClient. */
package com.youzan.sdk.web.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class YouzanWebClient extends WebViewClient {

    private WebView webView;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webView = view;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView = view;
        super.onPageFinished(view, url);
    }

    /** The screen that holds the WebView this client last served, or null before any page event. */
    public Activity getActivity() {
        Context context = webView == null ? null : webView.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
