package com.lorvalio.ui.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Posts kept for one community list. The adapter shows {@link #getList()} (always the same list
 * object, also named {@link #getEntries()}); the state (also read as the result code or load
 * state) is 11980 once the last page has come, after which no more pages are asked for.
 */
public class CommunityDataStore {

	/** No more pages. */
	public static final int STATE_FULL = 11980;
	/** More pages can be asked for. */
	public static final int STATE_MORE = 11981;

	private final ArrayList<Object> list = new ArrayList<Object>();
	private int pageIndex = 0;
	private int state = STATE_MORE;

	public List<Object> getList() {
		return list;
	}

	public List<Object> getEntries() {
		return list;
	}

	public void clear() {
		list.clear();
		state = STATE_MORE;
	}

	public void addAll(Collection<?> items) {
		if (items != null) {
			list.addAll(items);
		}
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getResultCode() {
		return state;
	}

	public void setResultCode(int resultCode) {
		this.state = resultCode;
	}

	public int getLoadState() {
		return state;
	}

	public void setLoadState(int loadState) {
		this.state = loadState;
	}
}
