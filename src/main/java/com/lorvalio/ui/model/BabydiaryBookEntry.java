/*
 * Models one book on the diary shelf, either an album or a calendar, in a single class. Album rows
 * use album_id, and calendar rows use calendar_id and year. parseJsonByType reads the array stored
 * under the key given as type, normally TYPE_ALBUMS or TYPE_CALENDARS, and fills every field from
 * each element.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabydiaryBookEntry {
	/**
	 * Keys into the response object passed to parseJsonByType. They are public and not final, so
	 * any code can reassign them.
	 */
	public static String TYPE_ALBUMS = "albums";
	public static String TYPE_CALENDARS = "calendars";
	private String album_id;
	private String user_child_id;
	private String name;
	private String cover;
	private String create_time;

	private String calendar_id;
	private String year;

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	public String getUser_child_id() {
		return user_child_id;
	}

	public void setUser_child_id(String user_child_id) {
		this.user_child_id = user_child_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCalendar_id() {
		return calendar_id;
	}

	public void setCalendar_id(String calendar_id) {
		this.calendar_id = calendar_id;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public static ArrayList<BabydiaryBookEntry> parseJsonByType(JSONObject object,
			String type) {
		ArrayList<BabydiaryBookEntry> list = new ArrayList<BabydiaryBookEntry>();

		try {
			// The value is fetched as text and re-parsed, so both a real array and a string
			// holding array text work. A missing key gives "", whose parse throws, leaving an
			// empty list.
			JSONArray array = new JSONArray(object.optString(type, ""));
			for (int i = 0; i < array.length(); i++) {
				BabydiaryBookEntry entry = new BabydiaryBookEntry();
				// A non-object element throws, and the catch returns the entries read before it.
				JSONObject obj = array.getJSONObject(i);
				entry.setAlbum_id(obj.optString("album_id", ""));
				entry.setUser_child_id(obj.optString("user_child_id", ""));
				entry.setName(obj.optString("name", ""));
				entry.setCover(obj.optString("cover", ""));
				entry.setCreate_time(obj.optString("create_time", ""));

				// Both kinds' fields are read for every element, so fields that the other kind
				// lacks end up as "".
				entry.setCalendar_id(obj.optString("calendar_id", ""));
				entry.setYear(obj.optString("year", ""));
				list.add(entry);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
