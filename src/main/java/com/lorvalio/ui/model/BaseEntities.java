/*
 * Shared paging state for the list holders: the total page count, the current page index, a status
 * code from EntryConstnt, a last-time string and coordinates. Subclasses write these fields
 * directly in addListByPage and clearAllData.
 */
package com.lorvalio.ui.model;

public class BaseEntities implements EntryConstnt {

	/**
	 * Public, static and not final, so any code can change this one value for every list.
	 */
	public static String PAGE_SIZE = "10";
	protected int pageCount;
	/**
	 * Starts at 1 here, while clearAllData in the subclasses resets it to 0.
	 */
	protected int currentPageIndex = 1;
	protected int currentStat = CURRENT_STAT_EMPTY;
	protected String lastTime = "";
	protected String lat;
	protected String lon;

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getCurrentStat() {
		return currentStat;
	}

	public void setCurrentStat(int currentStat) {
		this.currentStat = currentStat;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}

}
