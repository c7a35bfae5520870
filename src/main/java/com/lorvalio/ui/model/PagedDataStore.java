/*
 * Keeps one screen's paged rows in a single list that its adapter holds. The page count, page
 * index and state are fields inherited from BaseEntities.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

/**
 * Paged list kept for one screen: the adapter shows {@link #getList()} (always the same list
 * object), each answered page is added with {@link #addList}, and {@link #getState()} tells
 * whether more pages can be asked for (CURRENT_STAT_FULL stops paging).
 */
public class PagedDataStore<T> extends BaseEntities {

	protected final ArrayList<T> list = new ArrayList<T>();

	/**
	 * Page 1 (or below) replaces the list, later pages append. pageCount is the server's number
	 * of pages: reaching it (or an empty page) makes the state FULL.
	 */
	public void addList(ArrayList<T> collection, int pageCount, int pageIndex) {
		if (pageIndex <= 1) {
			list.clear();
		}
		if (collection != null) {
			list.addAll(collection);
		}
		this.pageCount = pageCount;
		// An index below 1 is stored as 1, so an answer for page 0 counts as the first page.
		this.currentPageIndex = pageIndex < 1 ? 1 : pageIndex;
		if (list.isEmpty()) {
			currentStat = CURRENT_STAT_EMPTY;
		} else if (collection == null || collection.isEmpty() || currentPageIndex >= pageCount) {
			currentStat = CURRENT_STAT_FULL;
		} else {
			currentStat = CURRENT_STAT_MORE;
		}
	}

	public ArrayList<T> getList() {
		return list;
	}

	public int getState() {
		return currentStat;
	}

	public int getPageIndex() {
		return currentPageIndex;
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public void clear() {
		list.clear();
		// clear resets the index to 0, while addList never stores a value below 1.
		pageCount = 0;
		currentPageIndex = 0;
		currentStat = CURRENT_STAT_EMPTY;
	}
}
