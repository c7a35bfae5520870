/*
 * Keeps one community list's posts and paging state in a single mutable list. Rows arrive in one
 * of two ways: already parsed, through addAll, or as raw entry-list answers, through takeFirstPage
 * and takeNextPage, which parse them with fastjson. A page shorter than 10 posts ends paging. The
 * state, result-code and load-state accessors all read and write one field, so they are
 * interchangeable.
 */
package com.lorvalio.ui.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorvalio.bean.PostBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Posts kept for one community list. The adapter shows {@link #getList()} (always the same list
 * object, also named {@link #getEntries()}); the state (also read as the result code or load
 * state) is 11980 once the last page has come, after which no more pages are asked for.
 */
public class CommunityDataStore {

	/** No more pages. */
	public static final int STATE_FULL = 11980;
	/** More pages can be asked for. */
	public static final int STATE_MORE = 11981;

	/**
	 * Typed Object so that addAll accepts rows of any kind; the take methods only ever add
	 * PostBean.
	 */
	private final ArrayList<Object> list = new ArrayList<Object>();
	/**
	 * Only stored for callers; nothing in this class moves it forward.
	 */
	private int pageIndex = 0;
	private int state = STATE_MORE;

	public List<Object> getList() {
		return list;
	}

	public List<Object> getEntries() {
		return list;
	}

	public void clear() {
		list.clear();
		// Clearing also reopens paging, so the next load may ask for more.
		state = STATE_MORE;
	}

	public void addAll(Collection<?> items) {
		if (items != null) {
			list.addAll(items);
		}
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getResultCode() {
		return state;
	}

	public void setResultCode(int resultCode) {
		this.state = resultCode;
	}

	public int getLoadState() {
		return state;
	}

	public void setLoadState(int loadState) {
		this.state = loadState;
	}

	/** A first page of an entry list answer replaces the list; under 10 posts it is the last. Answers its posts. */
	public List<PostBean> takeFirstPage(String responseString) {
		List<PostBean> posts = parsePosts(responseString);
		clear();
		addAll(posts);
		// For example, 10 posts give MORE and 4 give FULL, and an unparsable answer yields 0
		// posts, so FULL with an empty list.
		state = posts.size() < 10 ? STATE_FULL : STATE_MORE;
		return posts;
	}

	/** A further page of an entry list answer is appended; under 10 posts it is the last. Answers its posts. */
	public List<PostBean> takeNextPage(String responseString) {
		List<PostBean> posts = parsePosts(responseString);
		addAll(posts);
		// Here the state only ever moves to FULL; a full page leaves it as it was.
		if (posts.size() < 10) {
			state = STATE_FULL;
		}
		return posts;
	}

	/** The posts of an entry list answer (its data array); empty when there are none. */
	static List<PostBean> parsePosts(String responseString) {
		List<PostBean> posts = null;
		try {
			String data = new JSONObject(responseString).optString("data", "");
			// A data value that is missing, empty or not an array, such as an object, yields no
			// posts instead of an error.
			if (!TextUtils.isEmpty(data) && data.startsWith("[")) {
				posts = JSON.parseArray(data, PostBean.class);
			}
		} catch (Exception e) {
			// Errors from either parser are swallowed, so a caller cannot tell a bad answer from
			// an empty page.
			e.printStackTrace();
		}
		return posts == null ? new ArrayList<PostBean>() : posts;
	}
}
