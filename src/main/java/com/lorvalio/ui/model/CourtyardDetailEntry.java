/*
 * Bundles one courtyard's details from a single JSON string: a VillageEntry from "info", an
 * activity list from "activitys" and a member list from "members". parseToObject hands each part
 * to that type's own parser.
 */
package com.lorvalio.ui.model;

import com.lorvalio.ui.base.VillageEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小院详情
 *
 */
public class CourtyardDetailEntry implements Serializable{
	private VillageEntry villageEntry;
	private List<ActivityBean> activitylist;
	private ArrayList<MemberBean> memberBeanList;
	public VillageEntry getVillageEntry() {
		return villageEntry;
	}
	public void setVillageEntry(VillageEntry villageEntry) {
		this.villageEntry = villageEntry;
	}
	
	public List<ActivityBean> getActivitylist() {
		return activitylist;
	}
	public void setActivitylist(List<ActivityBean> activitylist) {
		this.activitylist = activitylist;
	}
	
	public ArrayList<MemberBean> getMemberBeanList() {
		return memberBeanList;
	}
	public void setMemberBeanList(ArrayList<MemberBean> memberBeanList) {
		this.memberBeanList = memberBeanList;
	}
	/**
	 * Malformed JSON makes the JSONObject constructor throw. The exception is caught, and the
	 * entry is returned with every field still null. A JSONException later in the try keeps the
	 * fields set before it and leaves the rest null.
	 */
	public static CourtyardDetailEntry parseToObject(String jsonstring){
		CourtyardDetailEntry courtyardDetailEntry = new CourtyardDetailEntry();
		try {
			JSONObject object = new JSONObject(jsonstring);
			// "info" is passed on as a string. The two lists are passed as JSONArray values, and
			// optJSONArray gives null when a key is absent.
			VillageEntry villageEntry = VillageEntry.parseEntry(object.optString("info"));
			courtyardDetailEntry.setVillageEntry(villageEntry);
			List<ActivityBean> activitylist = ActivityBean.parseToList(object.optJSONArray("activitys"));
			courtyardDetailEntry.setActivitylist(activitylist);
			ArrayList<MemberBean> memberBeanList = MemberBean.parseJson(object.optJSONArray("members"));
			courtyardDetailEntry.setMemberBeanList(memberBeanList);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return courtyardDetailEntry;
	}
}
