/*
 * Lists a courtyard's experience posts (category "2") in a RecyclerView with swipe-to-refresh and
 * scroll paging, and offers publishing or joining from one button. Every request goes through
 * loadPosts, which sends lastEntryId as the cursor; an empty cursor means the first page, so
 * refresh and the broadcast clear it first. ExperienceListCallback writes each answer into the
 * shared posts list and moves the cursor, while the scroll listener watches the same list to ask
 * for the next page. A successful join sets isJoin and changes the button to publish.
 */
package com.lorvalio.ui.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.PostBean;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.adapter.CommodityShareAdapter;
import com.lorvalio.ui.utils.ApiRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceActivity extends BaseActivity implements View.OnClickListener {

	CommodityShareAdapter postAdapter;
	ImageView backButton;
	LinearLayoutManager layoutManager;
	int lastIndex;
	TextView titleView, noDataView;
	Button publishButton;
	SwipeRefreshLayout swipeRefreshLayout;
	RecyclerView recyclerView;
	RelativeLayout reloadLayout;
	/**
	 * One list shared by the adapter, the scroll listener and the page callback, so all of them
	 * see the same posts.
	 */
	List<PostBean> posts = new ArrayList<PostBean>();
	/**
	 * Page size sent as count, and also given to the adapter and the scroll listener to judge
	 * whether a page was full.
	 */
	int pageSize = 15;
	/**
	 * lastEntryId is the paging cursor: empty asks for the first page.
	 */
	String lastEntryId, courtyardId;
	boolean isJoin;
	ExperienceRefreshReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience);

		findViewById(R.id.imgbutton_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textview_title);

		publishButton = (Button) findViewById(R.id.button_publish);
		publishButton.setOnClickListener(this);
		courtyardId = getIntent().getStringExtra("courtyard_id");
		// A missing extra counts as joined, so the button offers publishing.
		isJoin = getIntent().getBooleanExtra("isJoin", true);
		if (isJoin) {
			publishButton.setText(getResources().getString(R.string.publish_share_info_1));
		} else {
			publishButton.setText(getString(R.string.wanna_join_community));
		}
		titleView.setText(getResources().getString(R.string.experience));
		reloadLayout = (RelativeLayout) findViewById(R.id.relativelayout_reload);
		reloadLayout.setOnClickListener(this);
		noDataView = (TextView) findViewById(R.id.textview_nodata);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(new ExperienceRefreshListener(this));

		recyclerView = (RecyclerView) findViewById(R.id.recycler_listview);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setOnScrollListener(new ExperienceScrollListener(this));
		postAdapter = new CommodityShareAdapter(this, posts, pageSize);
		recyclerView.setAdapter(postAdapter);

		postAdapter.setOnItemClickListener(new ExperienceItemListener(this));
		// The first load runs with no cursor, so its answer fills the list from the top.
		loadPosts();

		if (refreshReceiver == null) {
			refreshReceiver = new ExperienceRefreshReceiver();
			LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
					new IntentFilter("BROADCAST_RECEIVER_REFRESH_EXPERIENCE_LIST"));
		}
	}

	class ExperienceRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing the cursor makes the next answer replace the list instead of adding to it.
			lastEntryId = "";
			loadPosts();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbutton_back:
			close();
			break;
		case R.id.button_publish:
			if (isLoggedIn(this)) {
				if (isJoin) {
					openPublish();
				} else {
					joinCommunity();
				}
			}
			break;
		// Retrying keeps the current cursor, so a failed later page is asked for again, not the
		// first.
		case R.id.relativelayout_reload:
			loadPosts();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the courtyard id is sent. On success, PostListParts.JoinCallback calls joined below.
	 */
	private void joinCommunity() {
		ExperienceJoinCallback joinCallback = new ExperienceJoinCallback(this);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("courtyard_id", courtyardId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestJoinCourtyard(this, joinCallback, jsonObject);
	}

	public void close() {
		finish();
	}

	public void openPublish() {
		Intent intent = new Intent(this, ExperiencePublishActivity.class);
		intent.putExtra("courtyard_id", courtyardId);
		startActivity(intent);
	}

	/**
	 * Sends category "2", an empty mine_user_account_id and the cursor, with pageSize as the
	 * count.
	 */
	final void loadPosts() {
		// The callback is built with the cursor as it is now, before any answer moves it, so it
		// can tell a first page from a later one.
		ExperienceListCallback listCallback = new ExperienceListCallback(this);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("courtyard_id", courtyardId);
			jsonObject.put("category", "2");
			jsonObject.put("mine_user_account_id", "");
			// A null cursor is sent as "" too, so the key is always present.
			if (!TextUtils.isEmpty(lastEntryId)) {
				jsonObject.put("last_entry_id", lastEntryId);
			} else {
				jsonObject.put("last_entry_id", "");
			}
			jsonObject.put("count", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestEntryList(this, listCallback, jsonObject);

	}

	/** Pull to refresh: the list is loaded again from its first page. */
	static class ExperienceRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		private final ExperienceActivity activity;

		ExperienceRefreshListener(ExperienceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.lastEntryId = "";
			activity.loadPosts();
		}
	}

	/** At the last row of a full page the next page is asked for, once per list size. */
	static class ExperienceScrollListener extends PostListParts.NextPageListener {
		private final ExperienceActivity activity;

		ExperienceScrollListener(ExperienceActivity activity) {
			// The listener gets the same posts list, page size and layout manager, and judges from
			// them when the last row of a full page is reached.
			super(activity.posts, activity.pageSize, activity.layoutManager);
			this.activity = activity;
		}

		@Override
		void loadNext() {
			// The footer shows loading before the request goes out.
			activity.postAdapter.setLoadStatus(CommodityShareAdapter.LOADING);
			activity.loadPosts();
		}
	}

	/** The list's footer: a tap asks for the next page. */
	static class ExperienceItemListener implements View.OnClickListener {
		private final ExperienceActivity activity;

		ExperienceItemListener(ExperienceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.loadPosts();
		}
	}

	/** Joined: the button now offers publishing, and the courtyard screens are told. */
	static class ExperienceJoinCallback extends PostListParts.JoinCallback {
		private final ExperienceActivity activity;

		ExperienceJoinCallback(ExperienceActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		void joined() {
			// With isJoin set, the next tap on the button publishes instead of joining.
			activity.isJoin = true;
			activity.publishButton.setText(activity.getResources().getString(R.string.publish_share_info_1));
		}
	}

	/**
	 * A page of experiences: the first page (no cursor sent) replaces the list, later pages are
	 * added; the cursor moves to the last entry shown.
	 */
	static class ExperienceListCallback extends PostListParts.PageCallback {
		private final ExperienceActivity activity;

		ExperienceListCallback(ExperienceActivity activity) {
			super(activity, activity.posts, activity.lastEntryId, activity.reloadLayout, activity.noDataView, activity.swipeRefreshLayout);
			this.activity = activity;
		}

		@Override
		void moveCursor(String lastEntryId) {
			// Called with the id of the last entry shown, so the next request continues after it.
			activity.lastEntryId = lastEntryId;
		}

		@Override
		void showPosts(boolean failed) {
			// The footer goes back to pull-up-for-more whether or not the page arrived.
			activity.postAdapter.setLoadStatus(CommodityShareAdapter.PULLUP_LOAD_MORE);
		}
	}
}
