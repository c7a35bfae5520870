/*
 * Sends the gift-house and courtyard-entry requests. Each public method joins a fixed path to
 * SystemConfig.BASE_URL and hands it to the caller's BaseHttpClient with the request JSON. The
 * handler then gets the answer through its own callbacks.
 */
package com.lorvalio.ui.utils;

import android.content.Context;

import com.lorvalio.SystemConfig;
import com.lorvalio.httpclient.BaseHttpClient;

import org.json.JSONObject;

/**
 * Requests of the gift house and of the user's own courtyard posts: each posts its JSON to one
 * path under {@link SystemConfig#BASE_URL}; the handler's onSuccess gets the whole answer.
 */
public class HttpRequests {

	/** 礼品列表: pageindex, pagesize -> data {list, pageindex, pagecount} */
	public static final String URL_GIFT_LIST = "gift/index/list";
	/** 棒棒糖记录: pageindex, pagesize, last_create_time -> data {list, pageindex, pagecount} */
	public static final String URL_SPEA_RECORDS = "gift/spea/records";
	/** 兑换记录: pageindex, pagesize, last_user_gift_swop_id -> data {list, pageindex, pagecount} */
	public static final String URL_SWOP_RECORDS = "gift/swop/records";
	/** 兑换礼品: gift_id, address {contacter, telephone, region_id, address} -> data {spea} */
	public static final String URL_GIFT_SWOP = "gift/swop/submit";
	/** 用户发布的大院动态: mine_user_account_id, last_entry_id, count */
	public static final String URL_USER_ENTRIES = "community/courtyard/userentries";

	/**
	 * The only place that builds the URL and sends the request, so every request shares the same
	 * base and the same null handling.
	 */
	private static void post(Context context, BaseHttpClient handler, String path, JSONObject params) {
		// A null params is sent as an empty JSON object, never as null.
		handler.sendRequest(context, SystemConfig.BASE_URL + path, params == null ? new JSONObject() : params);
	}

	/**
	 * For example, {pageindex: 1, pagesize: 20} is posted to BASE_URL + "gift/index/list".
	 */
	public static void requestPresents(Context context, BaseHttpClient handler, JSONObject params) {
		post(context, handler, URL_GIFT_LIST, params);
	}

	/**
	 * For later pages, callers pass last_create_time together with pageindex and pagesize.
	 */
	public static void requestSpeaRecords(Context context, BaseHttpClient handler, JSONObject params) {
		post(context, handler, URL_SPEA_RECORDS, params);
	}

	/**
	 * Paged by last_user_gift_swop_id together with pageindex and pagesize.
	 */
	public static void requestSwopRecords(Context context, BaseHttpClient handler, JSONObject params) {
		post(context, handler, URL_SWOP_RECORDS, params);
	}

	/**
	 * params must hold gift_id and an address object with contacter, telephone, region_id and
	 * address.
	 */
	public static void submitGiftSwop(Context context, BaseHttpClient handler, JSONObject params) {
		post(context, handler, URL_GIFT_SWOP, params);
	}

	/**
	 * Takes mine_user_account_id, last_entry_id and count instead of page fields.
	 */
	public static void requestUserEntries(Context context, BaseHttpClient handler, JSONObject params) {
		post(context, handler, URL_USER_ENTRIES, params);
	}
}
