/*
 * Models one article highlight, with its id, title, image, content, time, share link, outline and
 * collect value, and fills it from JSON. One parseJson reads a whole array into a list and the
 * other reads a single object. Both read the same keys with the same defaults and reduce the
 * outline's HTML to plain text through Android's Html.fromHtml.
 */
package com.lorvalio.ui.model;

import android.text.Html;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EssayHightlightEntry {
	private String article_id;
	private String title;
	private String image;
	private String content;
	private String create_time;
	/**
	 * Read with optInt, so it is 0 when the key is absent or its value can't be taken as a number.
	 */
	private int collect;
	private String share_url;
	private String outline;

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getOutline() {
		return outline;
	}

	public void setOutline(String outline) {
		this.outline = outline;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * array must be non-null. A JSONException, for example from an element that is not an object,
	 * stops the loop and returns the articles read before it.
	 */
	public static ArrayList<EssayHightlightEntry> parseJson(JSONArray array) {
		ArrayList<EssayHightlightEntry> list = new ArrayList<EssayHightlightEntry>();
		try {
			for (int i = 0; i < array.length(); i++) {
				EssayHightlightEntry entry = new EssayHightlightEntry();
				JSONObject obj = array.getJSONObject(i);
				entry.setArticle_id(obj.optString("article_id", ""));
				entry.setTitle(obj.optString("title", ""));
				entry.setImage(obj.optString("image", ""));
				entry.setContent(obj.optString("content", ""));
				entry.setCreate_time(obj.optString("create_time", ""));
				// Html.fromHtml parses the outline's markup and toString keeps only its text, so
				// tags and entities such as &amp; are not stored. An absent outline yields "".
				entry.setOutline(Html.fromHtml(obj.optString("outline", ""))
						.toString());
				entry.setShare_url(obj.optString("share_url", ""));
				entry.setCollect(obj.optInt("collect", 0));
				list.add(entry);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Catches every Exception, prints it and still returns the entry with whatever fields were set
	 * before the failure, so the result is never null. With a null obj the first call throws, and
	 * an entry with all fields null is returned.
	 */
	public static EssayHightlightEntry parseJson(JSONObject obj) {
		EssayHightlightEntry entry = new EssayHightlightEntry();
		try {
			entry.setArticle_id(obj.optString("article_id", ""));
			entry.setTitle(obj.optString("title", ""));
			entry.setImage(obj.optString("image", ""));
			entry.setContent(obj.optString("content", ""));
			entry.setCreate_time(obj.optString("create_time", ""));
			entry.setOutline(Html.fromHtml(obj.optString("outline", ""))
					.toString());
			entry.setCollect(obj.optInt("collect", 0));
			entry.setShare_url(obj.optString("share_url", ""));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entry;
	}
}
