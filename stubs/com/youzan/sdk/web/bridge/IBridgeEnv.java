/* Stand-in for the unserved Youzan shop SDK: what a shop page event gets to work with (its screen and WebView). */
package com.youzan.sdk.web.bridge;

import android.app.Activity;
import android.webkit.WebView;

public interface IBridgeEnv {

    Activity getActivity();

    WebView getWebView();
}
