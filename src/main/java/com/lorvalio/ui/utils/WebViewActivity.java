/*
 * Shows a web page inside the app. onCreate reads the title and URL from the intent, sets up the
 * WebView, and loads the page. The two nested clients keep navigation in this view and drive the
 * progress bar. Both the back button and the hardware back key step back through the page history
 * before leaving the screen, and onDestroy stops and destroys the WebView.
 */
package com.lorvalio.ui.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.SystemConfig;
import com.lorvalio.ui.base.BaseActivity;

/**
 * Shows a web page: the URL comes in the extra "extral_web_url", the title in "extral_title"
 * (a string, or a string resource id).
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_core_webview);
		webView = (WebView) findViewById(R.id.core_webview);
		progressBar = (ProgressBar) findViewById(R.id.core_webview_progress);
		findViewById(R.id.core_webview_back).setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.center_title);
		Object titleExtra = getIntent().getExtras() == null ? null
				: getIntent().getExtras().get(SystemConfig.INTENT_EXTRAL_TITLE);
		// Only a non-zero Integer is treated as a string resource id. An Integer 0 falls through
		// to the next branch and is shown as the text "0", and any other object is shown through
		// String.valueOf.
		if (titleExtra instanceof Integer && (Integer) titleExtra != 0) {
			title.setText((Integer) titleExtra);
		} else if (titleExtra != null) {
			title.setText(String.valueOf(titleExtra));
		}

		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage are turned on, and pages are laid out at their own viewport
		// width and zoomed out to fit the screen.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ProgressClient());

		String url = getIntent().getStringExtra(SystemConfig.INTENT_EXTRAL_WEB_URL);
		if (!TextUtils.isEmpty(url)) {
			if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file:")) {
				url = "http://" + url;
			}
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.core_webview_back) {
			// Steps back through the page history first and closes the screen only when there is
			// no history left.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only consumes the back key when there is history; otherwise the activity handles it and
		// normally closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Loading is stopped and the WebView destroyed before super.onDestroy, while the view
			// still exists.
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}

	/** Keeps links inside this screen and shows the spinner while a page loads. */
	private class PageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL in the same view keeps every link inside this
			// screen instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private class ProgressClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100; the spinner's visibility is handled separately by
			// PageClient.
			progressBar.setProgress(newProgress);
		}
	}
}
