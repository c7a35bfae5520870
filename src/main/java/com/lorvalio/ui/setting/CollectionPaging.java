/*
 * Connects a collection fragment to its CollectionModel. PageHandler takes each answer, showPage
 * parses data.list through the fragment's parse and stores it with PAGE_SIZE, and then showRows
 * redraws. The firstPage flag given when the handler is built decides whether rows are replaced or
 * appended, whatever the answer says. The fragment and model are held for this object's life and
 * used directly by the nested classes.
 */
package com.lorvalio.ui.setting;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.model.CollectionModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The paging the four collection fragments share: an answer's data.list becomes the first or a
 * further page of the fragment's model and the fragment shows its rows; a failure shows the
 * server's message, and the loading state ends either way. A tap on the empty view loads the list
 * again, or opens the login screen when signed out. Each fragment supplies what differs.
 */
abstract class CollectionPaging<E> {
	/** Rows per page: a shorter page is the last one. */
	static final int PAGE_SIZE = 10;

	/**
	 * Used by the empty-view listener to start the login screen from this fragment.
	 */
	private final Fragment fragment;
	private final CollectionModel<E> model;

	CollectionPaging(Fragment fragment, CollectionModel<E> model) {
		this.fragment = fragment;
		this.model = model;
	}

	/** The entries of one page's list. */
	abstract List<E> parse(JSONArray list);

	/** Shows the model's rows: list, paging cursor, footer and the empty view. */
	abstract void showRows();

	abstract void showMessage(String msg);

	/** Ends the refresh header and the footer's loading state. */
	abstract void finishLoading();

	abstract boolean isLoggedIn();

	/** Loads the first page again. */
	abstract void reload();

	/** The rows of an answer's data.list. */
	List<E> parseRows(String responseString) {
		try {
			JSONObject data = new JSONObject(responseString).optJSONObject("data");
			// A missing data or list is parsed as an empty array, so the page counts as empty
			// instead of failing.
			JSONArray list = data == null ? null : data.optJSONArray("list");
			return parse(list == null ? new JSONArray() : list);
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparsable text also gives an empty page; on a first page that clears the rows and
			// leads to the EMPTY state.
			return new ArrayList<E>();
		}
	}

	/** One page of the collection: the first page replaces the rows, a further one is appended. */
	static class PageHandler extends BaseHttpClient {
		private final CollectionPaging<?> paging;
		/**
		 * Fixed per handler, so first-page and further-page requests each need their own handler.
		 */
		private final boolean firstPage;

		PageHandler(CollectionPaging<?> paging, boolean firstPage) {
			this.paging = paging;
			this.firstPage = firstPage;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			paging.showPage(responseString, firstPage);
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			// The model is left untouched on failure, so rows already shown stay on screen.
			paging.showMessage(responseString);
		}

		@Override
		protected void onFinish() {
			paging.finishLoading();
		}
	}

	private void showPage(String responseString, boolean firstPage) {
		if (firstPage) {
			// For example, a first page of 10 rows leaves the state MORE, and a further page of 3
			// appends and makes it FULL.
			model.setFirstPage(parseRows(responseString), PAGE_SIZE);
		} else {
			model.addPage(parseRows(responseString), PAGE_SIZE);
		}
		// Called after every success, an empty page included, so the screen also redraws its empty
		// view.
		showRows();
	}

	/** A tap on the empty view: the login screen when signed out, else the list again. */
	static class EmptyClickListener implements View.OnClickListener {
		private final CollectionPaging<?> paging;

		EmptyClickListener(CollectionPaging<?> paging) {
			this.paging = paging;
		}

		@Override
		public void onClick(View v) {
			// The sign-in state is checked at tap time, so a sign-in after the list loaded is
			// taken into account.
			if (paging.isLoggedIn()) {
				paging.reload();
			} else {
				paging.fragment.startActivity(new Intent(paging.fragment.getActivity(), LoginActivity.class));
			}
		}
	}
}
