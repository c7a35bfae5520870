/*
 * Parses a JSON array of arrays into rows of diary tags. Each inner array becomes one
 * BabydiaryTagRowEntry, whose list keeps the JSON order of its tags. Each tag carries its id,
 * name, image count and images, and each image has a url and left/top offsets. The row type is
 * declared Serializable.
 */
package com.lorvalio.ui.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabydiaryTagRowEntry implements Serializable {
	private List<BabydiaryTagEntry> entryList;

	public List<BabydiaryTagEntry> getEntryList() {
		return entryList;
	}

	public void setEntryList(List<BabydiaryTagEntry> entryList) {
		this.entryList = entryList;
	}

	/**
	 * Every element of array must itself be an array, because it is read with getJSONArray. A
	 * JSONException ends parsing and returns only the rows completed before it; a row that fails
	 * part way is never added.
	 */
	public static ArrayList<BabydiaryTagRowEntry> parseJson(JSONArray array) {
		ArrayList<BabydiaryTagRowEntry> list = new ArrayList<BabydiaryTagRowEntry>();

		try {
			for (int i = 0; i < array.length(); i++) {
				BabydiaryTagRowEntry rowEntry = new BabydiaryTagRowEntry();
				List<BabydiaryTagEntry> entryList = new ArrayList<BabydiaryTagEntry>();
				JSONArray rowArr = array.getJSONArray(i);
				for (int m = 0; m < rowArr.length(); m++) {
					BabydiaryTagEntry tagEntry = new BabydiaryTagEntry();
					List<BabydiaryTagEntry.TagImage> imagelist = new ArrayList<BabydiaryTagEntry.TagImage>();
					JSONObject obj = rowArr.getJSONObject(m);
					tagEntry.setTagId(obj.optString("diary_tag_id", ""));
					tagEntry.setTagName(obj.optString("tag", ""));
					// The image count is stored as a string, and is "" when the key is absent.
					tagEntry.setCount(obj.optString("image_count", ""));
					JSONArray arr = obj.optJSONArray("images");
					// A tag without an "images" key gets an empty image list; missing offsets
					// default to "0".
					for (int l = 0; arr != null && l < arr.length(); l++) {
						JSONObject object = arr.getJSONObject(l);
						BabydiaryTagEntry.TagImage img = new BabydiaryTagEntry.TagImage();
						img.setUrl(object.optString("url", ""));
						img.setLeft(object.optString("left", "0"));
						img.setTop(object.optString("top", "0"));
						imagelist.add(img);
					}
					tagEntry.setImagelist(imagelist);
					entryList.add(tagEntry);
				}
				rowEntry.setEntryList(entryList);
				list.add(rowEntry);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
