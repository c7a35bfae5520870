/*
 * Holds the paged diary feed of BabydiaryAllEntry rows, mixing reminders and diary entries, with
 * paging state from BaseEntities. A page index of 1 or below, including -1, clears the list before
 * adding, and later pages append. The status becomes FULL when the page index equals pageCount,
 * MORE when it is below, and EMPTY when pageCount is 0.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class BabydiaryAllEntities extends BaseEntities {

	protected ArrayList<BabydiaryAllEntry> entityList;

	public BabydiaryAllEntities() {
		entityList = new ArrayList<BabydiaryAllEntry>(10);
	}

	public void addList(ArrayList<BabydiaryAllEntry> collection, int pageCount,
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

	protected void addListByPage(ArrayList<BabydiaryAllEntry> collection,
			int pageCount, int currentPageIndex) {
		entityList.addAll(collection);
		// -1 means the next page: addList has already cleared the list and zeroed the index, so
		// this gives 1. The status checks still compare against the raw -1, so pageCount 5 yields
		// MORE.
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

	public ArrayList<BabydiaryAllEntry> getEntity() {
		return entityList;
	}

	public void setEntity(ArrayList<BabydiaryAllEntry> expresserFriends) {
		entityList = expresserFriends;
	}

	public void clearAllData() {
		entityList.clear();
		pageCount = 0;
		currentPageIndex = 0;
		currentStat = CURRENT_STAT_EMPTY;
	}

	/**
	 * Takes the whole response object rather than an array, because the parser reads both the
	 * "remind" and "list" arrays from it.
	 */
	public static ArrayList<BabydiaryAllEntry> parseJson(JSONObject object) {
		return BabydiaryAllEntry.parseJson(object);
	}

	public int getDataCounts() {
		return entityList.size();
	}

}
