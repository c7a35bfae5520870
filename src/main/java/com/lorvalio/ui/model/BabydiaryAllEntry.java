/*
 * Models one row of the diary feed, which is either a reminder or a diary entry. Each kind fills
 * only its own fields and leaves the others null. Diary entries carry images, and each image
 * carries tags placed by left/top strings. parseJson builds the rows from one response object:
 * reminders first, then diary entries, each in source order.
 */
package com.lorvalio.ui.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabydiaryAllEntry implements Serializable {
	private String diary_id;

	private String diary_remind_id;
	private String icon;
	private String title;

	private String user_child_id;
	/**
	 * Read only for diary entries, defaulting to 1 when absent; reminder rows keep 0.
	 */
	private int type;
	private String content;
	private int datatype;
	private String create_time;
	private String age;
	private List<DiaryImage> imagelist;

	private String video;

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public String getDiary_id() {
		return diary_id;
	}

	public void setDiary_id(String diary_id) {
		this.diary_id = diary_id;
	}

	public String getUser_child_id() {
		return user_child_id;
	}

	public void setUser_child_id(String user_child_id) {
		this.user_child_id = user_child_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public List<DiaryImage> getImagelist() {
		return imagelist;
	}

	public void setImagelist(List<DiaryImage> imagelist) {
		this.imagelist = imagelist;
	}

	public String getDiary_remind_id() {
		return diary_remind_id;
	}

	public void setDiary_remind_id(String diary_remind_id) {
		this.diary_remind_id = diary_remind_id;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A label placed on a photo at left/top offsets kept as strings.
	 */
	public static class DiaryTag implements Serializable {
		String left;
		String top;
		String tag;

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

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		/** Which way the tag's label points on the photo. */
		String orien;

		public String getOrien() {
			return orien;
		}

		public void setOrien(String orien) {
			this.orien = orien;
		}

	}

	/**
	 * A photo in a diary entry with the tags placed on it; parseJson always sets taglist, empty
	 * when the image has no tags.
	 */
	public static class DiaryImage implements Serializable {
		String url;
		ArrayList<DiaryTag> taglist;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public ArrayList<DiaryTag> getTaglist() {
			return taglist;
		}

		public void setTaglist(ArrayList<DiaryTag> taglist) {
			this.taglist = taglist;
		}

	}

	/**
	 * Every element of the arrays must be a JSON object, because getJSONObject throws otherwise.
	 * The catch then returns the rows parsed so far, so a bad element truncates the feed instead
	 * of failing the call. Example: two reminders followed by a non-object first list element give
	 * a two-row result.
	 */
	public static ArrayList<BabydiaryAllEntry> parseJson(JSONObject object) {
		ArrayList<BabydiaryAllEntry> tmpList = new ArrayList<BabydiaryAllEntry>();
		try {
			// reminders are marked with datatype 1, diary entries with datatype 2
			if (object.has("remind")) {
				JSONArray array = object.optJSONArray("remind");
				for (int i = 0; i < array.length(); i++) {
					// Reminder rows fill only the remind id, icon, title, content, time and age;
					// diary_id, type, video and images stay unset.
					BabydiaryAllEntry entry = new BabydiaryAllEntry();
					JSONObject obj = array.getJSONObject(i);
					entry.setDatatype(1);
					entry.setDiary_remind_id(obj.optString("diary_remind_id",
							""));
					entry.setIcon(obj.optString("icon", ""));
					entry.setTitle(obj.optString("title", ""));
					entry.setContent(obj.optString("content", ""));
					entry.setCreate_time(obj.optString("create_time", ""));
					entry.setAge(obj.optString("age", ""));
					tmpList.add(entry);
				}
			}

			if (object.has("list")) {
				JSONArray array = object.optJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					BabydiaryAllEntry entry = new BabydiaryAllEntry();
					JSONObject obj = array.getJSONObject(i);
					entry.setDatatype(2);
					entry.setDiary_id(obj.optString("diary_id", ""));
					entry.setUser_child_id(obj.optString("user_child_id", ""));
					entry.setType(obj.optInt("type", 1));
					entry.setContent(obj.optString("content", ""));
					entry.setCreate_time(obj.optString("create_time", ""));
					entry.setAge(obj.optString("age", ""));

					// Defaults to "" so callers can test for emptiness rather than null.
					entry.setVideo(obj.optString("video", ""));

					{
						List<DiaryImage> imageList = new ArrayList<DiaryImage>();
						// Without an "image" key the entry still gets an empty list, never null;
						// the same holds for the tags on each image.
						if (obj.has("image")) {
							JSONArray imageArray = obj.optJSONArray("image");
							for (int l = 0; l < imageArray.length(); l++) {
								DiaryImage image = new DiaryImage();
								JSONObject imageObj = imageArray.getJSONObject(l);
								image.setUrl(imageObj.optString("url", ""));

								ArrayList<DiaryTag> tagList = new ArrayList<DiaryTag>();
								if (imageObj.has("tag")) {
									JSONArray tagArray = imageObj.optJSONArray("tag");
									for (int m = 0; m < tagArray.length(); m++) {
										DiaryTag tag = new DiaryTag();
										JSONObject tagObj = tagArray
												.getJSONObject(m);
										// orien is not read from the JSON, so parsed tags keep it
										// null.
										tag.setLeft(tagObj.optString("left", ""));
										tag.setTop(tagObj.optString("top", ""));
										tag.setTag(tagObj.optString("tag", ""));
										tagList.add(tag);
									}
								}
								image.setTaglist(tagList);
								imageList.add(image);
							}

						}
						entry.setImagelist(imageList);
					}

					tmpList.add(entry);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tmpList;
	}

}
