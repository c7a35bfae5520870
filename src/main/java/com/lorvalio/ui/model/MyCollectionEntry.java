/*
 * Models one collected article with its id, title, image, time and outline, and builds a list of
 * them from a JSON array. Every field is a string that defaults to "". Unlike
 * EssayHightlightEntry, the outline is kept as given, with no HTML conversion.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionEntry {

	private String article_id;
	private String title;
	private String image;
	private String create_time;
	private String outline;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getOutline() {
		return outline;
	}

	public void setOutline(String outline) {
		this.outline = outline;
	}

	/**
	 * array must be non-null. A JSONException, such as a non-object element, stops parsing and
	 * returns the articles read so far.
	 */
	public static ArrayList<MyCollectionEntry> parseJson(JSONArray array) {
		ArrayList<MyCollectionEntry> list = new ArrayList<MyCollectionEntry>();

		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				MyCollectionEntry entry = new MyCollectionEntry();
				entry.setArticle_id(obj.optString("article_id", ""));
				entry.setTitle(obj.optString("title", ""));
				entry.setImage(obj.optString("image", ""));
				entry.setCreate_time(obj.optString("create_time", ""));
				entry.setOutline(obj.optString("outline", ""));
				list.add(entry);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
