/*
 * Holds one child of the account and builds the list of children from a server array. parseJson
 * copies each object's keys into a new bean, using 0 for a missing sex or relation and "0" for a
 * missing current. getCurrent applies the same "0" fallback to beans built by hand.
 */
package com.lorvalio.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A child of the account: name, birthday and the age the server works out from it, sex
 * (0 unknown, 1 boy, 2 girl), the parent's relation (1 father, 2 mother), the avatar key and
 * whether it is the current child ("1").
 */
public class BabyBean implements Serializable {

	private String user_child_id;
	private String name;
	private String birthday;
	/**
	 * Stored as text from the server; it is not computed here from birthday.
	 */
	private String age;
	private int sex;
	private int relation;
	private String portrait;
	private String current;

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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getCurrent() {
		// A current that was never set reads as "0", the same as a missing key in parseJson, so
		// callers can compare with "1" without a null check.
		return current == null ? "0" : current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	/** Reads the children of a server list; entries that aren't objects are skipped. */
	public static ArrayList<BabyBean> parseJson(JSONArray array) {
		ArrayList<BabyBean> list = new ArrayList<BabyBean>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			BabyBean bean = new BabyBean();
			// optString with no fallback returns an empty string for a missing key, not null. The
			// same holds for the other string fields below.
			bean.setUser_child_id(o.optString("user_child_id"));
			bean.setName(o.optString("name"));
			bean.setBirthday(o.optString("birthday"));
			bean.setAge(o.optString("age"));
			// A missing or non-numeric sex gives 0, the unknown value.
			bean.setSex(o.optInt("sex", 0));
			// A missing relation gives 0, which is neither the father value nor the mother value.
			bean.setRelation(o.optInt("relation", 0));
			bean.setPortrait(o.optString("portrait"));
			bean.setCurrent(o.optString("current", "0"));
			list.add(bean);
		}
		return list;
	}
}
