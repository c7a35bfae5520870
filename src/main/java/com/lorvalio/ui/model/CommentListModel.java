/*
 * Collects an article's comments across pages and works out the paging state from the server's
 * page count, not from how long each page is, using the fields inherited from BaseEntities.
 */
package com.lorvalio.ui.model;

import com.lorvalio.bean.CommentBean;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Comments of an article loaded so far, with the paging state: the last page index received and
 * the result code (CURRENT_STAT_FULL once the last page has arrived).
 */
public class CommentListModel extends BaseEntities {

	private ArrayList<CommentBean> comments = new ArrayList<CommentBean>();

	public ArrayList<CommentBean> getComments() {
		return comments;
	}

	public int getPageIndex() {
		return currentPageIndex;
	}

	public int getResultCode() {
		return currentStat;
	}

	/**
	 * Adds one page of comments; page 1 replaces what was loaded before.
	 */
	public void addPage(JSONArray array, int pageCount, int pageIndex) {
		// Any index of 1 or below clears the list first, so a reload never duplicates rows, while
		// later pages only append.
		if (pageIndex <= 1) {
			comments.clear();
		}
		if (array != null) {
			comments.addAll(CommentBean.parseJson(array));
		}
		this.pageCount = pageCount;
		this.currentPageIndex = pageIndex;
		// A pageCount of 0 means EMPTY even if rows were kept. For example, with pageCount 3,
		// pageIndex 3 gives FULL and pageIndex 2 gives MORE.
		if (pageCount == 0) {
			currentStat = CURRENT_STAT_EMPTY;
		} else if (pageIndex >= pageCount) {
			currentStat = CURRENT_STAT_FULL;
		} else {
			currentStat = CURRENT_STAT_MORE;
		}
	}

	/** Id of the oldest comment loaded, the anchor for the next page; "0" when none. */
	public String getLastCommentId() {
		// Takes the last row added as the anchor, so pages must be appended in the order they
		// arrive.
		return comments.isEmpty() ? "0" : comments.get(comments.size() - 1).getArticle_comment_id();
	}
}
