/*
 * Holds the tagged diary images of a paged listing and tracks how far paging has got. A caller
 * passes each page of parsed entries, usually from parseJson, to addList. addList decides from pn
 * whether to clear first, then addListByPage appends the page and sets the inherited pageCount,
 * currentPageIndex and currentStat from ps and pn.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class BabydiaryTagImageEntities extends BaseEntities {
	protected ArrayList<BabydiaryTagImageEntry> entityList = new ArrayList<BabydiaryTagImageEntry>(
			10);

	public void addList(ArrayList<BabydiaryTagImageEntry> collection, int ps,
			int pn) {
		// Any pn of 1 or less, including 0 and -1, counts as a refresh and empties the list first;
		// only pn above 1 appends to what is already held.
		switch (pn > 1 ? ADDED_BY_LOADMORE : ADDED_BY_REFRESH) {
		case ADDED_BY_REFRESH:
			clearAllData();
			break;
		case ADDED_BY_LOADMORE:
			break;
		}
		addListByPage(collection, ps, pn);
	}

	protected void addListByPage(ArrayList<BabydiaryTagImageEntry> collection,
			int ps, int pn) {
		// For pn of -1 the index is incremented instead of set; after the refresh above has reset
		// it to 0, it ends at 1.
		if (pn == -1) {
			entityList.addAll(collection);
			currentPageIndex++;
		} else {
			entityList.addAll(collection);
			currentPageIndex = pn;
		}
		pageCount = ps;
		// ps is compared with pn as the total page count: ps=3 with pn=2 gives MORE, and ps=3 with
		// pn=3 gives FULL. When pn exceeds ps the previous stat stays, and ps=0 forces EMPTY
		// whatever pn is.
		if (ps == pn) {
			currentStat = CURRENT_STAT_FULL;
		} else if (ps > pn) {
			currentStat = CURRENT_STAT_MORE;
		}
		if (ps == 0) {
			currentStat = CURRENT_STAT_EMPTY;
		}
	}

	public ArrayList<BabydiaryTagImageEntry> getEntity() {
		return entityList;
	}

	public void setEntity(ArrayList<BabydiaryTagImageEntry> expresserFriends) {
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

	public static ArrayList<BabydiaryTagImageEntry> parseJson(JSONArray array) {
		return BabydiaryTagImageEntry.parseJson(array);
	}
}
