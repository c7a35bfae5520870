/*
 * Holds a paged list of BabydiaryTagRowEntry rows, with paging state from BaseEntities. addList
 * clears and reloads when the page index is 1 or below, including -1, and appends otherwise.
 * addListByPage then sets pageCount, the current index, and a FULL, MORE or EMPTY status. Parsing
 * is delegated to BabydiaryTagRowEntry.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class BabydiaryTagEntities extends BaseEntities {

	protected ArrayList<BabydiaryTagRowEntry> entityList;

	public BabydiaryTagEntities() {
		entityList = new ArrayList<BabydiaryTagRowEntry>(10);
	}

	public void addList(ArrayList<BabydiaryTagRowEntry> collection, int pageCount,
			int currentPageIndex) {
		int stat;
		if (currentPageIndex <= 1) {
			stat = 100;
		} else {
			stat = 101;
		}
		switch (stat) {
		case 100: // 刷新数据
			clearAllData();
			break;
		case 101: // 加载更多
			break;
		}

		addListByPage(collection, pageCount, currentPageIndex);
	}

	protected void addListByPage(ArrayList<BabydiaryTagRowEntry> collection,
			int pageCount, int currentPageIndex) {
		entityList.addAll(collection);
		if (currentPageIndex == -1) {
			this.currentPageIndex++;
		} else {
			this.currentPageIndex = currentPageIndex;
		}
		this.pageCount = pageCount;
		if (pageCount == currentPageIndex) {
			currentStat = CURRENT_STAT_FULL;
		} else if (pageCount > currentPageIndex) {
			currentStat = CURRENT_STAT_MORE;
		}

		if (pageCount == 0) {
			currentStat = CURRENT_STAT_EMPTY;
		}
	}

	public ArrayList<BabydiaryTagRowEntry> getEntity() {
		return entityList;
	}

	/**
	 * Replaces the list object itself, so later addList calls add to the caller's list, and the
	 * paging fields are left as they were.
	 */
	public void setEntity(ArrayList<BabydiaryTagRowEntry> expresserFriends) {
		entityList = expresserFriends;
	}

	public void clearAllData() {
		entityList.clear();
		pageCount = 0;
		currentPageIndex = 0;
		currentStat = CURRENT_STAT_EMPTY;
	}

	public static ArrayList<BabydiaryTagRowEntry> parseJson(JSONArray array) {
		return BabydiaryTagRowEntry.parseJson(array);
	}

	public int getDataCounts() {
		return entityList.size();
	}

}
