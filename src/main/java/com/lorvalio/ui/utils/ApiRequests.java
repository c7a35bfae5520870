package com.lorvalio.ui.utils;

import android.content.Context;

import com.lorvalio.SystemConfig;
import com.lorvalio.httpclient.BaseHttpClient;

import org.json.JSONObject;

/**
 * Requests of the app's newer screens: each posts its JSON to one path under
 * {@link SystemConfig#BASE_URL} through the caller's handler (a {@link BaseHttpClient}).
 */
public class ApiRequests {

	static void post(Context context, BaseHttpClient handler, String path, JSONObject params) {
		handler.sendRequest(context, SystemConfig.BASE_URL + path, params == null ? new JSONObject() : params);
	}

	// region account and settings

	// endregion

	// region babies, duties, articles

	// endregion

	// region community: courtyards, messages

	// endregion

	// region community: posts, activities, goods, comments, likes, management

	// endregion

	// region gifts, invite codes, addresses, push

	// endregion
}
