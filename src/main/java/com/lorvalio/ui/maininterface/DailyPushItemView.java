/*
 * One essay page, made of a title line and a WebView that loads a bundled HTML page and gets the
 * essay text from Java through a JavaScript bridge. setContent stores the text and then starts the
 * WebView load, and the page receives whatever content holds when it calls the bridge.
 */
package com.lorvalio.ui.maininterface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.R;

public class DailyPushItemView extends LinearLayout {

    TextView textViewTitle;

    private WebView wWebview;

    /**
     * Returned to the page by ProxyBridge.one; it is read when the page calls, not when the load
     * starts.
     */
    String content;

    public DailyPushItemView(Context context) {
        this(context, null);
    }

    public DailyPushItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_daily_push_essay, this);
        textViewTitle = (TextView) view.findViewById(R.id.textview_title);


        wWebview = (WebView) view.findViewById(R.id.wv1);

    }

    /**
     * Runs on each setContent call, registering a new bridge and reloading the page each time.
     */
    private void initWebView() {

        ProxyBridge pBridge = new ProxyBridge();
        wWebview.addJavascriptInterface(pBridge, "AliansBridge");
        WebSettings webSettings = wWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wWebview.loadUrl("file:///android_asset/index.html");
    }


    public void setEssayTitle(String name) {
        textViewTitle.setText(name);

    }

    public void setEssayTitle(int id) {

        textViewTitle.setText(getResources().getString(id));
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;

        initWebView();
    }

    public class ProxyBridge {
        /** 向页面返回文章内容 */
        @JavascriptInterface
        public String one() {
            return content;
        }
    }


}
