/*
 * Models one feedback message with its contact, time, status code and any reply, and builds a list
 * of these from a JSON array. parseJson reads the string fields with "" as the default and status
 * with 0. Feedback without a reply therefore carries "" in the reply fields, not null.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackEntry {
	private String user_feedback_id;
	private String user_account_id;
	private String content;
	private String contact;
	private String create_time;
	private int status;
	private String reply_content;
	private String reply_time;

	public String getUser_feedback_id() {
		return user_feedback_id;
	}

	public void setUser_feedback_id(String user_feedback_id) {
		this.user_feedback_id = user_feedback_id;
	}

	public String getUser_account_id() {
		return user_account_id;
	}

	public void setUser_account_id(String user_account_id) {
		this.user_account_id = user_account_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	public String getReply_time() {
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}

	/**
	 * array must be non-null. A JSONException ends the loop, is printed, and only the messages
	 * parsed before it are returned.
	 */
	public static ArrayList<FeedbackEntry> parseJson(JSONArray array) {
		ArrayList<FeedbackEntry> list = new ArrayList<FeedbackEntry>();
		try {
			for (int i = 0; i < array.length(); i++) {
				FeedbackEntry entry = new FeedbackEntry();
				JSONObject obj = array.getJSONObject(i);
				entry.setUser_feedback_id(obj.optString("user_feedback_id", ""));
				entry.setUser_account_id(obj.optString("user_account_id", ""));
				entry.setContent(obj.optString("content", ""));
				entry.setContact(obj.optString("contact", ""));
				entry.setCreate_time(obj.optString("create_time", ""));
				// optInt gives 0 both when "status" is absent and when its value can't be read as
				// a number.
				entry.setStatus(obj.optInt("status", 0));
				entry.setReply_content(obj.optString("reply_content", ""));
				entry.setReply_time(obj.optString("reply_time", ""));
				list.add(entry);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
