/*
 * Keeps the article highlight entries of a paged listing together with its paging status. addList
 * treats a first page as a refresh that replaces the list, and later pages append to it. The
 * inherited page count, index and stat then follow the ps and pn passed in, with parseJson
 * supplying the entries.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class EssayHightlightEntities extends BaseEntities {
	protected ArrayList<EssayHightlightEntry> entityList = new ArrayList<EssayHightlightEntry>(
			10);

	public void addList(ArrayList<EssayHightlightEntry> collection, int ps,
			int pn) {
		// pn above 1 appends; pn of 1, 0 or -1 first clears everything through clearAllData.
		switch (pn > 1 ? ADDED_BY_LOADMORE : ADDED_BY_REFRESH) {
		case ADDED_BY_REFRESH:
			clearAllData();
			break;
		case ADDED_BY_LOADMORE:
			break;
		}
		addListByPage(collection, ps, pn);
	}

	protected void addListByPage(ArrayList<EssayHightlightEntry> collection,
			int ps, int pn) {
		// For -1 the index is bumped instead of assigned; from the 0 left by clearAllData that
		// makes 1.
		if (pn == -1) {
			entityList.addAll(collection);
			currentPageIndex++;
		} else {
			entityList.addAll(collection);
			currentPageIndex = pn;
		}
		pageCount = ps;
		// ps=4 with pn=4 marks FULL, and ps=4 with pn=1 marks MORE. ps=0 marks EMPTY regardless of
		// pn, and pn greater than a nonzero ps leaves the stat as it was.
		if (ps == pn) {
			currentStat = CURRENT_STAT_FULL;
		} else if (ps > pn) {
			currentStat = CURRENT_STAT_MORE;
		}
		if (ps == 0) {
			currentStat = CURRENT_STAT_EMPTY;
		}
	}

	public ArrayList<EssayHightlightEntry> getEntity() {
		return entityList;
	}

	/**
	 * The caller's list object becomes the held list, so later addList calls add to that same
	 * object.
	 */
	public void setEntity(ArrayList<EssayHightlightEntry> expresserFriends) {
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

	public static ArrayList<EssayHightlightEntry> parseJson(JSONArray array) {
		return EssayHightlightEntry.parseJson(array);
	}
}
