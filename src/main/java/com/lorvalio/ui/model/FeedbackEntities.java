/*
 * Holds a user's feedback messages page by page. addList clears the list when pn is 1 or less and
 * otherwise appends. addListByPage then adds the entries and sets pageCount to ps,
 * currentPageIndex to pn, and currentStat from comparing the two; parseJson delegates to
 * FeedbackEntry.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class FeedbackEntities extends BaseEntities {
	protected ArrayList<FeedbackEntry> entityList = new ArrayList<FeedbackEntry>(
			10);

	public void addList(ArrayList<FeedbackEntry> collection, int ps, int pn) {
		// A pn of 2 or more keeps earlier pages; 1, 0 and -1 all start from an empty list.
		switch (pn > 1 ? ADDED_BY_LOADMORE : ADDED_BY_REFRESH) {
		case ADDED_BY_REFRESH:
			clearAllData();
			break;
		case ADDED_BY_LOADMORE:
			break;
		}
		addListByPage(collection, ps, pn);
	}

	protected void addListByPage(ArrayList<FeedbackEntry> collection, int ps,
			int pn) {
		// pn of -1 advances the index by one from its current value instead of storing pn.
		if (pn == -1) {
			entityList.addAll(collection);
			currentPageIndex++;
		} else {
			entityList.addAll(collection);
			currentPageIndex = pn;
		}
		pageCount = ps;
		// Example: ps=2 with pn=1 gives MORE, and ps=2 with pn=2 gives FULL. ps=0 overrides both
		// with EMPTY.
		if (ps == pn) {
			currentStat = CURRENT_STAT_FULL;
		} else if (ps > pn) {
			currentStat = CURRENT_STAT_MORE;
		}
		if (ps == 0) {
			currentStat = CURRENT_STAT_EMPTY;
		}
	}

	public ArrayList<FeedbackEntry> getEntity() {
		return entityList;
	}

	public void setEntity(ArrayList<FeedbackEntry> expresserFriends) {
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

	public static ArrayList<FeedbackEntry> parseJson(JSONArray array) {
		return FeedbackEntry.parseJson(array);
	}
}
