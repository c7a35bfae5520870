/*
 * Drives the page handling of the present house's lists. On success, a handler calls showPage,
 * which passes the answer's data to the screen's takePage, stores the rows in the PagedDataStore,
 * refreshes the adapter and sets the list's next-page flag. The handlers and the click listener
 * reach the screen only through the abstract methods, so each screen subclasses this once and
 * hands that instance to them.
 */
package com.lorvalio.ui.presenthouse;

import android.view.View;
import android.widget.BaseAdapter;

import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.model.EntryConstnt;
import com.lorvalio.ui.model.PagedDataStore;
import com.lorvalio.ui.widget.BmbListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The paging the present house's lists share (gifts, exchange records, lollipop records): a page's
 * answer, data {list, pageindex, pagecount}, goes into the screen's model (page 1 replaces the
 * rows, later pages append) and the list shows it, with the empty notice when there is nothing.
 * Each screen supplies what differs.
 */
abstract class RecordPaging<T> {
	/**
	 * The same store the screen's adapter reads, so changes made here appear after
	 * notifyDataSetChanged.
	 */
	private final PagedDataStore<T> model;

	RecordPaging(PagedDataStore<T> model) {
		this.model = model;
	}

	/**
	 * The rows of the answer's data.list; also takes the next page's cursor from the last row and
	 * any other value the screen shows from data.
	 */
	abstract ArrayList<T> takePage(JSONObject data);

	abstract BmbListView list();

	abstract BaseAdapter adapter();

	/** The empty notice, which loads the list again when tapped. */
	abstract void showEmpty();

	abstract void showMessage(String msg);

	abstract void finishLoading();

	/** Loads the first page again. */
	abstract void reload();

	private void showPage(String responseString) {
		try {
			JSONObject data = new JSONObject(responseString).optJSONObject("data");
			// An answer without data is handled as an empty one, so takePage always gets an
			// object.
			if (data == null) {
				data = new JSONObject();
			}
			ArrayList<T> rows = takePage(data);
			// A missing pagecount defaults to 0 and a missing pageindex to 1, so an answer without
			// paging fields is a first page that ends paging: FULL with rows, EMPTY without.
			model.addList(rows, data.optInt("pagecount", 0), data.optInt("pageindex", 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so the list then shows whatever the model already held.
		adapter().notifyDataSetChanged();
		// Only MORE keeps the footer asking for pages; FULL and EMPTY both switch it off.
		list().setHasNextPage(model.getState() == EntryConstnt.CURRENT_STAT_MORE);
		if (model.isEmpty()) {
			showEmpty();
		}
	}

	/** First page of the list: a failure shows the empty notice when there is nothing yet. */
	static class RefreshHandler extends BaseHttpClient {
		/**
		 * Protected so LoadMoreHandler can use it; the private showPage and model are reachable
		 * because these classes are nested.
		 */
		protected final RecordPaging<?> paging;

		RefreshHandler(RecordPaging<?> paging) {
			this.paging = paging;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			paging.showPage(responseString);
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			paging.showMessage(responseString);
			// The notice appears only when no rows are held, so a failed refresh keeps an earlier
			// list on screen.
			if (paging.model.isEmpty()) {
				paging.showEmpty();
			}
		}

		@Override
		protected void onFinish() {
			paging.finishLoading();
		}
	}

	/** A further page: a failure lets the footer ask again. */
	static class LoadMoreHandler extends RefreshHandler {

		LoadMoreHandler(RecordPaging<?> paging) {
			super(paging);
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			paging.showMessage(responseString);
			// The empty notice is never shown here, whatever the model holds.
			paging.list().toggleFootStatus(true);
		}
	}

	/** Tapping the empty notice loads the list again. */
	static class EmptyClickListener implements View.OnClickListener {
		private final RecordPaging<?> paging;

		EmptyClickListener(RecordPaging<?> paging) {
			this.paging = paging;
		}

		@Override
		public void onClick(View v) {
			paging.reload();
		}
	}
}
