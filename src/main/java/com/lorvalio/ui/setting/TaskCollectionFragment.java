/*
 * Shows the collected tasks for the signed-in account's child in a pull-to-refresh list and
 * fetches them ten rows at a time. onCreateView builds the adapter, loads the first page, and
 * registers a local broadcast receiver for the finished-single-duty broadcast that reloads the
 * list. Every request carries user_child_id from the current account and goes through a page
 * handler bound to the shared CollectionPaging. That paging parses rows with
 * TaskCollectionEntry.parseJson and calls back into showRows, showMessage and finishLoading.
 * showRows keeps the last row's create time as the cursor for loadMore, and a tapped row opens
 * DutyDetailActivity as a DutyBean.
 */
package com.lorvalio.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.DutyBean;
import com.lorvalio.ui.adapter.TaskCollectionAdapter;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.duty_details.DutyDetailActivity;
import com.lorvalio.ui.model.TaskCollectionEntry;
import com.lorvalio.ui.model.TaskCollectionModel;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCollectionFragment extends BaseFragment implements
		OnItemClickListener {

	/**
	 * Built in onCreateView on taskCollection.getItems(); showRows refreshes it with
	 * notifyDataSetChanged.
	 */
	TaskCollectionAdapter adapter;
	/**
	 * Create time of the last row shown, or null with no rows; loadMore sends it as
	 * last_create_time.
	 */
	String lastCreateTime;
	/**
	 * Rows and load state, shared with paging, showRows and loadMore.
	 */
	TaskCollectionModel taskCollection = new TaskCollectionModel();
	/** The paging this fragment shares with the other collection fragments. */
	final CollectionPaging<TaskCollectionEntry> paging = new CollectionPaging<TaskCollectionEntry>(this, taskCollection) {
		@Override
		java.util.List<TaskCollectionEntry> parse(org.json.JSONArray list) {
			return TaskCollectionEntry.parseJson(list);
		}

		@Override
		void showRows() {
			java.util.List<TaskCollectionEntry> rows = taskCollection.getItems();
			lastCreateTime = rows.isEmpty() ? null : rows.get(rows.size() - 1).getCreate_time();
			adapter.notifyDataSetChanged();
			if (taskCollection.getLoadState() == CURRENT_STAT_MORE) {
				footerLoadingView.setVisibility(View.VISIBLE);
			} else {
				footerLoadingView.setVisibility(View.GONE);
			}
			if (rows.isEmpty()) {
				showEmptyView(R.drawable.ic_bee_default, R.string.collection_prompt_task);
			}
		}

		@Override
		void showMessage(String msg) {
			displayMsg(msg);
		}

		@Override
		void finishLoading() {
			stopLoading();
		}

		@Override
		boolean isLoggedIn() {
			return TaskCollectionFragment.this.isLoggedIn();
		}

		@Override
		void reload() {
			loadData();
		}
	};
	/**
	 * Inflated once without a parent and reused by showEmptyView.
	 */
	View emptyView;
	private TaskCollectionRefreshReceiver refreshReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_article_collection,
				container, false);
		bmbListView = (BmbListView) view.findViewById(R.id.mylist);
		adapter = new TaskCollectionAdapter(getActivity(),
				taskCollection.getItems());
		bmbListView.setAdapter(adapter);
		bmbListView.setOnItemClickListener(this);
		bmbListView.setOnLastItemVisibleListener(this);
		bmbListView.setOnRefreshListener(this);
		bmbListView.setShowIndicator(false);
		footerLoadingView = bmbListView.getFooterLoadingView();
		emptyView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_empty_collection, null);
		// The first page is requested before the receiver exists, so the initial load does not
		// wait for a broadcast.
		loadData();

		// 注册广播
		if (refreshReceiver == null) {
			refreshReceiver = new TaskCollectionRefreshReceiver();
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(
							refreshReceiver,
							new IntentFilter(
									"BROADCAST_RECEIVER_DUTY_LIST_REFRESH_WHEN_SINGLE_DUTY_FINISH"));
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView and runs only when the fragment itself is
		// destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				refreshReceiver);
	}

	/**
	 * Declared after paging, so field initialization order guarantees paging is set when this
	 * listener receives it.
	 */
	private OnClickListener emptyClickListener = new EmptyViewClickListener(
			this);

	/**
	 * The first argument is a drawable id and the second a string id; the list shows this view
	 * when it has no rows.
	 */
	private void showEmptyView(int imageView, int stringId) {
		ImageView img = (ImageView) emptyView.findViewById(R.id.iv_notice);
		img.setImageResource(imageView);
		img.setOnClickListener(emptyClickListener);

		final TextView text = (TextView) emptyView.findViewById(R.id.tv_notice);
		text.setText(getResources().getString(stringId));

		bmbListView.setEmptyView(emptyView);
	}

	@Override
	protected void loadData() {
		// Signed out: pulling is disabled, the task prompt is shown, and loading stops without a
		// request.
		if (isLoggedIn()) {
			bmbListView.setMode(Mode.PULL_FROM_START);
			httpClient = new TaskListResponseHandler(this);
			JSONObject params = new JSONObject();
			try {
				// The child's id is read from the current account on every request, so each page
				// belongs to that child.
				String user_child_id = LorvalioApplication.getApplication()
						.getAccountManager().getAccountEntity().getChild_id(); // 孩子的userId
				// The catch covers only JSONException from put; an error from reading the account
				// is not caught here.
				params.put("count", "10");
				params.put("user_child_id", user_child_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequests.getTaskCollection(getActivity(), httpClient,
					params);
		} else {
			bmbListView.setMode(Mode.DISABLED);
			showEmptyView(R.drawable.ic_bee_default,
					R.string.collection_prompt_task);

			stopLoading();
		}

	}

	@Override
	protected void loadMore() {
		// Nothing is requested once the state is CURRENT_STAT_FULL.
		if (taskCollection.getLoadState() != CURRENT_STAT_FULL) {
			httpClient = new TaskLoadMoreResponseHandler(this);
			JSONObject params = new JSONObject();
			try {
				String user_child_id = LorvalioApplication.getApplication()
						.getAccountManager().getAccountEntity().getChild_id(); // 孩子的userId

				params.put("count", "10");
				// A null lastCreateTime removes the key under org.json's put, so an empty list
				// sends no cursor.
				params.put("last_create_time", lastCreateTime);
				params.put("user_child_id", user_child_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequests.getTaskCollection(getActivity(), httpClient,
					params);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Looked up by id, not position, so the adapter's ids must be indexes into its list.
		TaskCollectionEntry tce = (TaskCollectionEntry) adapter
				.getItem((int) id);
		DutyBean duty = TaskCollectionEntry.transToDutyBean(tce);
		Intent intent = new Intent(getActivity(), DutyDetailActivity.class);
		Bundle bundle = new Bundle();
		// DutyDetailActivity receives the bean under "data" as a Serializable.
		bundle.putSerializable("data", duty);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	class TaskCollectionRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Each finished-duty broadcast reloads the first page.
			loadData();
		}

	}

	/** First page of the collection. */
	static class TaskListResponseHandler extends CollectionPaging.PageHandler {
		TaskListResponseHandler(TaskCollectionFragment fragment) {
			// true marks this as the first-page answer.
			super(fragment.paging, true);
		}
	}

	/** Next page of the collection, after lastCreateTime. */
	static class TaskLoadMoreResponseHandler extends CollectionPaging.PageHandler {
		TaskLoadMoreResponseHandler(TaskCollectionFragment fragment) {
			// false marks this as a following-page answer.
			super(fragment.paging, false);
		}
	}

	/** A tap on the empty view: the login screen when signed out, else the list again. */
	static class EmptyViewClickListener extends CollectionPaging.EmptyClickListener {
		EmptyViewClickListener(TaskCollectionFragment fragment) {
			// Behaviour comes from the shared paging.
			super(fragment.paging);
		}
	}
}
