/*
 * Holds one activity record from a JSON response: identifiers, a date string and a join value
 * taken from the element itself, plus category, title and url taken from a nested "info" object.
 * parseToList turns a JSON array into these records in array order.
 */
package com.lorvalio.ui.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBean implements Serializable{
	private String activity_id;
	private String title;
	private int category;
	private String url;
	private String courtyard_id;
	private String activity_info_id;
	private String continue_date;
	/**
	 * Read with optInt, so it is 0 when the key is absent.
	 */
	private int join;
	
	public String getActivity_id() {
		return activity_id;
	}
	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}
	public String getActivity_info_id() {
		return activity_info_id;
	}
	public void setActivity_info_id(String activity_info_id) {
		this.activity_info_id = activity_info_id;
	}
	public String getCourtyard_id() {
		return courtyard_id;
	}
	public void setCourtyard_id(String courtyard_id) {
		this.courtyard_id = courtyard_id;
	}
	public String getContinue_date() {
		return continue_date;
	}
	public void setContinue_date(String continue_date) {
		this.continue_date = continue_date;
	}
	public int getJoin() {
		return join;
	}
	public void setJoin(int join) {
		this.join = join;
	}
	
	
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Expects a non-null array whose elements are objects that each carry an "info" object. The
	 * opt getters fill gaps with defaults: an element without "continue_date" gets "", and one
	 * without "join" gets 0.
	 */
	public static List<ActivityBean> parseToList(JSONArray jsonarray){
		List<ActivityBean> beans = new ArrayList<ActivityBean>();
		for(int i = 0;i<jsonarray.length();i++){
			JSONObject object = jsonarray.optJSONObject(i);
			ActivityBean activityBean = new ActivityBean();
			activityBean.setActivity_id(object.optString("activity_id"));
			activityBean.setActivity_info_id(object.optString("activity_info_id"));
			activityBean.setCourtyard_id(object.optString("courtyard_id"));
			activityBean.setContinue_date(object.optString("continue_date"));
			activityBean.setJoin(object.optInt("join"));
			
			// Category, title and url are read from this nested object, not from the element
			// itself.
			JSONObject info = object.optJSONObject("info");
			activityBean.setCategory(info.optInt("category"));
			activityBean.setTitle((info.optString("title")));
			activityBean.setUrl(info.optString("url"));
			
			beans.add(activityBean);
		}
		return beans;
	}
}
