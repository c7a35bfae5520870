/*
 * Keeps the rows and paging state that the collection fragments share, and CollectionPaging feeds
 * each answered page in through setFirstPage or addPage.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one collection list, paged by count: a page shorter than the page size is the
 * last one. The state is one of {@link EntryConstnt}'s CURRENT_STAT_* values.
 */
public class CollectionModel<E> implements EntryConstnt {

	protected ArrayList<E> items = new ArrayList<E>();
	protected int state = CURRENT_STAT_EMPTY;

	/** The first page: replaces the rows. */
	public void setFirstPage(List<E> page, int pageSize) {
		items.clear();
		addPage(page, pageSize);
	}

	/** A further page: appended to the rows. */
	public void addPage(List<E> page, int pageSize) {
		// A null page adds nothing, and if earlier rows exist it counts as the last page.
		if (page != null) {
			items.addAll(page);
		}
		// The empty test runs first, so an empty first page is EMPTY rather than FULL; with
		// pageSize 10, a page of 10 gives MORE and a page of 7 gives FULL.
		if (items.isEmpty()) {
			state = CURRENT_STAT_EMPTY;
		} else if (page == null || page.size() < pageSize) {
			state = CURRENT_STAT_FULL;
		} else {
			state = CURRENT_STAT_MORE;
		}
	}

	public int getState() {
		return state;
	}
}
