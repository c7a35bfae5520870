/*
 * Holds the user's orders for a paged listing with the same refresh-or-append rule as the other
 * holders. Pages of pn 1 or less replace the list and later pages append. ps and pn then set the
 * inherited page count, index and stat, and parsing is passed on to MyOrderEntry.parseJson.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class MyOrderEntities extends BaseEntities {

	protected ArrayList<MyOrderEntry> entityList = new ArrayList<MyOrderEntry>();

	public void addList(ArrayList<MyOrderEntry> collection, int ps, int pn) {
		// pn above 1 appends to the held orders; any other pn clears them first.
		switch (pn > 1 ? ADDED_BY_LOADMORE : ADDED_BY_REFRESH) {
		case ADDED_BY_REFRESH:
			clearAllData();
			break;
		case ADDED_BY_LOADMORE:
			break;
		}
		addListByPage(collection, ps, pn);
	}

	protected void addListByPage(ArrayList<MyOrderEntry> collection, int ps,
			int pn) {
		// For -1 the index goes up by one rather than taking pn.
		if (pn == -1) {
			entityList.addAll(collection);
			currentPageIndex++;
		} else {
			entityList.addAll(collection);
			currentPageIndex = pn;
		}
		pageCount = ps;
		// Example: ps=3 with pn=1 gives MORE and ps=3 with pn=3 gives FULL. ps=0 sets EMPTY last,
		// so it wins.
		if (ps == pn) {
			currentStat = CURRENT_STAT_FULL;
		} else if (ps > pn) {
			currentStat = CURRENT_STAT_MORE;
		}
		if (ps == 0) {
			currentStat = CURRENT_STAT_EMPTY;
		}
	}

	public ArrayList<MyOrderEntry> getEntity() {
		return entityList;
	}

	public void setEntity(ArrayList<MyOrderEntry> expresserFriends) {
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

	/**
	 * Delegates directly, so the list it returns is whatever MyOrderEntry.parseJson builds.
	 */
	public static ArrayList<MyOrderEntry> parseJson(JSONArray array) {
		return MyOrderEntry.parseJson(array);
	}
}
