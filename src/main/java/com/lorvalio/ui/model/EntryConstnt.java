/*
 * Shared codes that say how data was added to a list and whether its pages are full, have more, or
 * are empty.
 */
package com.lorvalio.ui.model;

public interface EntryConstnt {
	int ADDED_BY_REFRESH = 100;
	int ADDED_BY_LOADMORE = 101;
	int CURRENT_STAT_FULL = 11980;
	int CURRENT_STAT_MORE = 11981;
	int CURRENT_STAT_EMPTY = 11982;
}
