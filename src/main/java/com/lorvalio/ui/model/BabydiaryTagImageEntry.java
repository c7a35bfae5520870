/*
 * Models one diary image with its caption, creation time, age and a list of tags placed on it, and
 * builds these from a JSON array. parseJson walks the outer array and reads each object's string
 * fields, using "" when a key is absent. It then turns the optional "tag" array into TagEntry
 * objects whose left and top offsets stay as strings.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabydiaryTagImageEntry {
	private String diary_image_id;
	private String url;
	private String content;
	private String create_time;
	private String age;
	private List<TagEntry> list;

	public String getDiary_image_id() {
		return diary_image_id;
	}

	public void setDiary_image_id(String diary_image_id) {
		this.diary_image_id = diary_image_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public List<TagEntry> getList() {
		return list;
	}

	public void setList(List<TagEntry> list) {
		this.list = list;
	}

	/**
	 * array must be non-null. A JSONException, such as an element that is not an object, ends the
	 * loop and returns only the entries finished before it. An entry whose tags failed part way is
	 * dropped, because it is added only after its tag loop.
	 */
	public static ArrayList<BabydiaryTagImageEntry> parseJson(JSONArray array) {
		ArrayList<BabydiaryTagImageEntry> list = new ArrayList<BabydiaryTagImageEntry>();
		try {
			for (int i = 0; i < array.length(); i++) {
				BabydiaryTagImageEntry entry = new BabydiaryTagImageEntry();
				JSONObject obj = array.getJSONObject(i);
				entry.setDiary_image_id(obj.optString("diary_image_id", ""));
				entry.setUrl(obj.optString("url", ""));
				entry.setContent(obj.optString("content", ""));
				entry.setCreate_time(obj.optString("create_time", ""));
				entry.setAge(obj.optString("age", ""));
				JSONArray arr = obj.optJSONArray("tag");
				List<TagEntry> tagList = new ArrayList<TagEntry>();
				// The null check means an image without a "tag" key gets an empty tag list, never
				// a null one.
				for (int l = 0; arr != null && l < arr.length(); l++) {
					TagEntry tag = new BabydiaryTagImageEntry.TagEntry();
					JSONObject object = arr.getJSONObject(l);
					tag.setDiary_tag_id(object.optString("diary_tag_id", ""));
					tag.setTag(object.optString("tag", ""));
					// Missing offsets become "0" rather than the "" used for every other field.
					tag.setLeft(object.optString("left", "0"));
					tag.setTop(object.optString("top", "0"));
					tagList.add(tag);
				}
				entry.setList(tagList);
				list.add(entry);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * One tag label on an image, with its tag id and its left and top offsets, all kept as the
	 * strings read from JSON.
	 */
	public static class TagEntry {
		String diary_tag_id;
		String tag;
		String left;

		public String getDiary_tag_id() {
			return diary_tag_id;
		}

		public void setDiary_tag_id(String diary_tag_id) {
			this.diary_tag_id = diary_tag_id;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getLeft() {
			return left;
		}

		public void setLeft(String left) {
			this.left = left;
		}

		public String getTop() {
			return top;
		}

		public void setTop(String top) {
			this.top = top;
		}

		String top;

	}
}
