/*
 * Represents a courtyard member with three string fields, and builds member lists from a JSON
 * array.
 */
package com.lorvalio.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A member of a courtyard as the courtyard detail lists it.
 */
public class MemberBean implements Serializable {
	private String userAccountId;
	private String name;
	private String portrait;

	public String getUserAccountId() {
		return userAccountId;
	}

	public void setUserAccountId(String userAccountId) {
		this.userAccountId = userAccountId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	/**
	 * Never null; a null array gives an empty list.
	 */
	public static ArrayList<MemberBean> parseJson(JSONArray array) {
		ArrayList<MemberBean> list = new ArrayList<MemberBean>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for an element that is not an object, and such elements are
			// skipped, so the list can be shorter than the array.
			JSONObject object = array.optJSONObject(i);
			if (object != null) {
				MemberBean bean = new MemberBean();
				// optString turns a missing key into empty text, so parsed members never hold
				// null; the JSON keys are snake_case while the fields are camelCase.
				bean.setUserAccountId(object.optString("user_account_id"));
				bean.setName(object.optString("name"));
				bean.setPortrait(object.optString("portrait"));
				list.add(bean);
			}
		}
		return list;
	}
}
