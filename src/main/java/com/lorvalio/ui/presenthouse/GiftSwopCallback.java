/*
 * Handles the callbacks of one gift-exchange request. onStart turns the submit button off and
 * onFinish turns it back on, so it stays off between the two. A success may update and save the
 * cached account before the screen closes.
 */
package com.lorvalio.ui.presenthouse;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a gift exchange: the submit button is off while it runs; on success the cached
 * balance takes the server's new count (data {spea}), a message tells it and the screen closes; a
 * refusal (e.g. too few lollipops) shows the server's message.
 */
public class GiftSwopCallback extends BaseHttpClient {
	private final Activity activity;
	private final View submitButton;

	public GiftSwopCallback(Activity activity, View submitButton) {
		this.activity = activity;
		this.submitButton = submitButton;
	}

	@Override
	protected void onStart() {
		submitButton.setEnabled(false);
	}

	@Override
	protected void onSuccess(int statusCode, String responseString) {
		String spea = "";
		try {
			// A missing data object, or one without spea, leaves spea empty, and unparsable text
			// is logged and treated the same way.
			JSONObject data = new JSONObject(responseString).optJSONObject("data");
			spea = data == null ? "" : data.optString("spea", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The cached account is changed and saved only when a count came back, so an empty value
		// never overwrites the balance.
		if (spea.length() > 0) {
			LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setSpea(spea);
			LorvalioApplication.getApplication().getAccountManager().saveAccountEntity();
		}
		// The message and the finish happen even when no count came back; in that case the message
		// is formatted with empty text.
		toast(activity.getString(R.string.exchange_success, spea));
		activity.finish();
	}

	@Override
	protected void onFailure(int statusCode, String responseString) {
		toast(responseString);
	}

	@Override
	protected void onFinish() {
		submitButton.setEnabled(true);
	}

	private void toast(String msg) {
		// A null or empty message shows nothing, so a failure without text passes silently.
		if (msg != null && msg.length() > 0) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
