/*
 * Lists the signed-in user's collected articles ten per page and opens
 * EssayHightlightDetailActivity for a tapped row. onCreate builds the list and an adapter over
 * entities' own list, requests page 1, and registers a local broadcast receiver; each
 * "BROADCAST_RECEIVER_REFRESH_COLLECTION" broadcast calls loadNewData again, and onDestroy
 * unregisters the receiver. loadMoreData fetches the page after the current one unless entities
 * reports CURRENT_STAT_FULL. Each successful load merges into entities, refreshes the adapter and
 * passes entities' state to the inherited footerRefresher.
 */
package com.lorvalio.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.MyCollectionAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.essay_highlight.EssayHightlightDetailActivity;
import com.lorvalio.ui.model.MyCollectionEntities;
import com.lorvalio.ui.model.MyCollectionEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private MyCollectionEntities entities = new MyCollectionEntities();
	private MyCollectionAdapter adapter;
	/**
	 * Kept so onDestroy can unregister the same instance it registered; it is set to null
	 * afterwards.
	 */
	private CollectionListReceiver collectionListReceiver;
	/**
	 * Layout that the list shows when a first-page response reports zero pages; it is inflated
	 * without a parent in onCreate.
	 */
	View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		setTitleInfo(R.string.title_activity_my_collection);
		findViewById(R.id.left_btn).setOnClickListener(this);
		bmbListView = (BmbListView) findViewById(R.id.mylist);
		adapter = new MyCollectionAdapter(this, entities.getEntity());
		bmbListView.setAdapter(adapter);
		bmbListView.setOnItemClickListener(this);
		bmbListView.setOnLastItemVisibleListener(this);
		// The activity itself is passed as the last-item and refresh listener, so those callbacks
		// use implementations inherited from BaseActivity.
		bmbListView.setOnRefreshListener(this);
		bmbListView.setMode(Mode.PULL_FROM_START);
		bmbListView.setShowIndicator(false);
		footer = bmbListView.getFooterLoadingView();
		emptyView = LayoutInflater.from(this).inflate(
				R.layout.view_empty_collection, null);
		// The first page is requested once here, before the receiver is registered.
		loadNewData();
		collectionListReceiver = new CollectionListReceiver();
		// Registration goes through LocalBroadcastManager, so only broadcasts sent through it
		// within this app reach the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				collectionListReceiver,
				new IntentFilter("BROADCAST_RECEIVER_REFRESH_COLLECTION"));
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy; the null check together with the reset means a
		// second pass does nothing.
		if (collectionListReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					collectionListReceiver);
			collectionListReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void loadNewData() {
		httpClient = new BaseHttpClient() {
			@Override
			public void onStart() {
				if (!isFinishing() && progressDialog != null) {
					progressDialog.show();
				}
			}

			@Override
			public void onFinish() {
				// Ends the refresh state first; any exception while dismissing the dialog is
				// swallowed, so it cannot escape the callback.
				onFinishedRefresh();
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e)

				{

				}
			}

			@Override
			public void onSuccess(int statusCode, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					final String data = object.optString("data", "");
					// If "data" is missing, parsing the empty default throws and the catch below
					// leaves the list and footer untouched.
					JSONObject json = new JSONObject(data);
					ArrayList<MyCollectionEntry> tmpList = MyCollectionEntities
							.parseJson(json.optJSONArray("articles"));
					int pageCount = json.optInt("pagecount", 0);
					int currentPageIndex = json.optInt("pageindex", 1);
					// A null parsed list skips the merge and the adapter refresh, but the footer
					// state below is still sent.
					if (tmpList != null) {
						entities.addList(tmpList, pageCount, currentPageIndex);
						adapter.notifyDataSetChanged();
					}
					// A pageCount of 0, which is also the result when the field is missing, sets
					// emptyView on the list; nothing here removes it once set.
					if (pageCount == 0) {
						bmbListView.setEmptyView(emptyView);
					}

					Message msg = footerRefresher.obtainMessage();
					final int currentStat = entities.getCurrentStat();
					msg.what = currentStat;
					footerRefresher.sendMessage(msg);
					onStartRefresh();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String responseString) {
				displayMsg(responseString);
			}
		};

		JSONObject json = new JSONObject();
		try {
			String user_account_id = LorvalioApplication.getApplication()
					.getAccountManager().getAccountEntity()
					.getUser_account_id();
			// Always asks for page 1 with 10 rows; the index and size are sent as strings here.
			json.put("pageindex", "1");
			json.put("pagesize", "10");
			json.put("user_account_id", user_account_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BmbHttpTools.E5_requestArticleMyCollect(MyCollectionActivity.this,
				httpClient, json);
	}

	@Override
	protected void loadMoreData() {
		// CURRENT_STAT_FULL is the current-state value for which loading more is skipped.
		if (entities.getCurrentStat() != CURRENT_STAT_FULL) {
			httpClient = new BaseHttpClient() {
				@Override
				public void onStart() {
					if (!isFinishing() && progressDialog != null) {
						progressDialog.show();
					}
				}

				@Override
				public void onFinish() {
					onFinishedRefresh();
					try {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {

					}
				}

				@Override
				public void onSuccess(int statusCode, String responseString) {
					try {
						JSONObject object = new JSONObject(responseString);
						final String data = object.optString("data", "");
						JSONObject json = new JSONObject(data);
						ArrayList<MyCollectionEntry> tmpList = MyCollectionEntities
								.parseJson(json.optJSONArray("articles"));
						int pageCount = json.optInt("pagecount", 0);
						int currentPageIndex = json.optInt("pageindex", 1);
						entities.addList(tmpList, pageCount, currentPageIndex);
						adapter.notifyDataSetChanged();
						Message msg = footerRefresher.obtainMessage();
						final int currentStat = entities.getCurrentStat();
						msg.what = currentStat;
						footerRefresher.sendMessage(msg);
						onStartRefresh();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String responseString) {
					displayMsg(responseString);
				}
			};

			JSONObject json = new JSONObject();
			try {
				String user_account_id = LorvalioApplication.getApplication()
						.getAccountManager().getAccountEntity()
						.getUser_account_id();
				// Next page index; for example, after page 1 has been merged this asks for page 2.
				int curent = entities.getCurrentPageIndex() + 1;
				json.put("pageindex", curent);
				json.put("pagesize", "10");
				json.put("user_account_id", user_account_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BmbHttpTools.E5_requestArticleMyCollect(MyCollectionActivity.this,
					httpClient, json);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int p = (int) id;
		// The row id cast to int is used as the adapter position, so a tap opens the right article
		// only while the ids match adapter indices.
		MyCollectionEntry entry = (MyCollectionEntry) adapter.getItem(p);
		Intent intent = new Intent(this, EssayHightlightDetailActivity.class);
		intent.putExtra("extral_id", entry.getArticle_id());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A non-static inner receiver, so onReceive can call this activity's loadNewData; each
	 * broadcast restarts from page 1.
	 */
	class CollectionListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadNewData();
		}
	}

}
