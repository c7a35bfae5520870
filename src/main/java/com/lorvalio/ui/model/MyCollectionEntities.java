/*
 * Keeps the user's collected articles for a paged listing. addList clears the list unless pn is
 * above 1 and then appends the page. It records ps as pageCount and pn as the current index, and
 * derives currentStat from ps against pn.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class MyCollectionEntities extends BaseEntities {
	/**
	 * Unlike the other holders this field has package access and no initial capacity.
	 */
	ArrayList<MyCollectionEntry> entityList = new ArrayList<MyCollectionEntry>();

	public void addList(ArrayList<MyCollectionEntry> collection, int ps, int pn) {
		// Only pn greater than 1 keeps existing entries; a first page, 0 or -1 triggers
		// clearAllData.
		switch (pn > 1 ? ADDED_BY_LOADMORE : ADDED_BY_REFRESH) {
		case ADDED_BY_REFRESH:
			clearAllData();
			break;
		case ADDED_BY_LOADMORE:
			break;
		}
		addListByPage(collection, ps, pn);
	}

	protected void addListByPage(ArrayList<MyCollectionEntry> collection,
			int ps, int pn) {
		// pn of -1 increments the index, giving 1 right after the clear above.
		if (pn == -1) {
			entityList.addAll(collection);
			currentPageIndex++;
		} else {
			entityList.addAll(collection);
			currentPageIndex = pn;
		}
		pageCount = ps;
		// ps=5 with pn=5 gives FULL and ps=5 with pn=3 gives MORE. ps=0 gives EMPTY even when pn
		// matched it.
		if (ps == pn) {
			currentStat = CURRENT_STAT_FULL;
		} else if (ps > pn) {
			currentStat = CURRENT_STAT_MORE;
		}
		if (ps == 0) {
			currentStat = CURRENT_STAT_EMPTY;
		}
	}

	public ArrayList<MyCollectionEntry> getEntity() {
		return entityList;
	}

	public void setEntity(ArrayList<MyCollectionEntry> expresserFriends) {
		this.entityList = expresserFriends;
	}

	public void clearAllData() {
		entityList.clear();
		pageCount = 0;
		currentPageIndex = 0;
		currentStat = CURRENT_STAT_EMPTY;
	}

	public int getDataCounts() {
		return entityList.size();
	}

	public static ArrayList<MyCollectionEntry> parseJson(JSONArray array) {
		return MyCollectionEntry.parseJson(array);
	}
}
