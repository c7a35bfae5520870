/*
 * Shows a courtyard's accompany posts in a paged list and lets the user either publish one or
 * first join the courtyard. onCreate wires the views and loads the first page. Each loadPosts call
 * builds a new PostsCallback, which fills the posts list shared with the adapter and scroll
 * listener and then moves the lastEntryId cursor. Pull to refresh, and the local broadcast that
 * the detail screen sends after a like or comment, both clear the cursor so that the list is
 * loaded again from its first page. A successful join sets joinMode, so the same button then opens
 * the publish screen.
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
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.adapter.PostAdapter;
import com.lorvalio.ui.utils.ApiRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 伙伴发布，一起去（我想加入）
 *
 */
public class AccompanyActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    TextView titleText;
    Button publishButton;
    
    TextView noDataView;
    RelativeLayout reloadLayout;
    RecyclerView recyclerView;
    
    /**
     * Read from the "courtyard_id" extra and sent with every list and join request and with the
     * publish screen's intent.
     */
    String courtyardId;
    
    /**
     * True, which is also the default when the "isJoin" extra is absent, means the button
     * publishes; false means the button first sends a join request.
     */
    boolean joinMode;
   
    LinearLayoutManager layoutManager;
    PostAdapter adapter;
    /**
     * Shared by reference with the adapter, ScrollListener and each PostsCallback, so it has to be
     * changed in place and never reassigned.
     */
    List<PostBean> posts = new ArrayList<PostBean>();
    int currentPage;
    /**
     * Passed to ScrollListener when it is built; loadPosts does not send it.
     */
    int pageSize = 15;
    
    /**
     * Paging cursor: null or empty means the next load asks for the first page.
     * PostsCallback.moveCursor advances it to the last entry received.
     */
    String lastEntryId;
    
    SwipeRefreshLayout refreshLayout;
   
    
    RefreshReceiver refreshReceiver;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accompany_list);
		findViewById(R.id.imgbutton_back).setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.textview_title);
		publishButton = (Button) findViewById(R.id.button_publish);
		publishButton.setOnClickListener(this);
		courtyardId = getIntent().getStringExtra("courtyard_id");
		joinMode = getIntent().getBooleanExtra("isJoin", true);
		if(joinMode){
			publishButton.setText(getResources().getString(R.string.wanna_accompany));
		}else{
			publishButton.setText(getString(R.string.wanna_join_community));
		}
		titleText.setText(getResources().getString(R.string.accompany_activity));
		
		reloadLayout = (RelativeLayout) findViewById(R.id.relativelayout_reload);
		reloadLayout.setOnClickListener(this);
		noDataView = (TextView)findViewById(R.id.textview_nodata);
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(new RefreshListener(this));
		recyclerView = (RecyclerView) findViewById(R.id.recycler_listview);
		
		// Built before ScrollListener, whose constructor reads activity.layoutManager and would
		// otherwise get null.
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new PostAdapter(this, posts);
		adapter.setOnItemClickListener(new PostClickListener(this));
		recyclerView.setAdapter(adapter);
		adapter.init();
		recyclerView.setOnScrollListener(new ScrollListener(this));
		// Runs only after reloadLayout, noDataView and refreshLayout are found, because the
		// PostsCallback constructor reads those fields. With no cursor yet, this is a first-page
		// request.
		loadPosts();
		if(refreshReceiver == null ){
			refreshReceiver =new RefreshReceiver();
    		// Paired with the unregister in onDestroy;
    		// AccompanyActivityDetailActivity.notifyRefresh sends this action.
    		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("BROADCAST_RECEIVER_REFRESH_ACCOMPANY_LIST"));
		}
	}

	/**
	 * Reloads the list from the start when a post was changed elsewhere.
	 */
	class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// An empty cursor makes the next PostsCallback treat its response as a first page, so
			// the list is replaced instead of appended to.
			lastEntryId = "";
			loadPosts();
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgbutton_back:
			goBack();
			break;
		case R.id.button_publish:
			// Both actions need a logged-in user; isLoggedIn gates them before either request is
			// built.
			if(isLoggedIn(this)){
				if(joinMode){
					openPublish();
				}else{
					joinCourtyard();
				}
			}
			break;
		// Retries with the cursor as it stands, so after a failed later page that same page is
		// asked for again.
		case R.id.relativelayout_reload:
			loadPosts();
			break;
		}
	}
	
	/**
	 * The handler is kept in requestHandler while the join request is running.
	 */
	private void joinCourtyard(){
		requestHandler = new JoinCallback(this);
		JSONObject params = new JSONObject();
		try {
			params.put("courtyard_id", courtyardId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.joinCourtyard(this, requestHandler,params);
	}
	public void goBack(){
        finish();
    }
	
	public void openPublish(){
		Intent intent = new Intent(this, AccompanyActivityPublishActivity.class);
		intent.putExtra("courtyard_id", courtyardId);
		startActivity(intent);
	}
	
	/**
	 * Always sends category "3" and an empty mine_user_account_id and count. A null or empty
	 * cursor goes out as an empty last_entry_id.
	 */
	final void loadPosts() {
		// Built before the request, so it captures the cursor as it is at this moment; a cursor
		// moved later by another response does not change how this response is merged.
		PostsCallback callback = new PostsCallback(this);
		JSONObject params = new JSONObject();
		try {
			params.put("courtyard_id", courtyardId);
			params.put("category", "3");
			params.put("mine_user_account_id", "");
			if (!TextUtils.isEmpty(lastEntryId)) {
				params.put("last_entry_id", lastEntryId);
			}else{
				params.put("last_entry_id", "");
			}
			
			params.put("count", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.listEntries(this, callback, params);
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

	/** Set by joinCourtyard: the join request's handler. */
	BaseHttpClient requestHandler;

	/** Pull to refresh: the list is loaded again from its first page. */
	static class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		private final AccompanyActivity activity;

		RefreshListener(AccompanyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.lastEntryId = "";
			activity.loadPosts();
		}
	}

	/** A tap on a row opens that activity's detail (the row's position is the view's tag). */
	static class PostClickListener implements View.OnClickListener {
		private final AccompanyActivity activity;

		PostClickListener(AccompanyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A tag that is not an Integer would throw here. The bounds check ignores stale
			// positions, for example position 20 after a refresh has left 15 posts.
			int position = (Integer) v.getTag();
			if (position < 0 || position >= activity.posts.size()) {
				return;
			}
			Intent intent = new Intent(activity, AccompanyActivityDetailActivity.class);
			// Sent as a Serializable extra, which the detail screen reads back under "data".
			intent.putExtra("data", activity.posts.get(position));
			activity.startActivity(intent);
		}
	}

	/** At the last row of a full page the next page is asked for, once per list size. */
	static class ScrollListener extends PostListParts.NextPageListener {
		private final AccompanyActivity activity;

		ScrollListener(AccompanyActivity activity) {
			super(activity.posts, activity.pageSize, activity.layoutManager);
			this.activity = activity;
		}

		@Override
		void loadNext() {
			activity.loadPosts();
		}
	}

	/** Joined: the button now offers publishing, and the courtyard screens are told. */
	static class JoinCallback extends PostListParts.JoinCallback {
		private final AccompanyActivity activity;

		JoinCallback(AccompanyActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		void joined() {
			// After this, a publish tap opens the publish screen instead of sending another join.
			activity.joinMode = true;
			activity.publishButton.setText(activity.getResources().getString(R.string.wanna_accompany));
		}
	}

	/**
	 * A page of activities: the first page (no cursor sent) replaces the list, later pages are
	 * added; the cursor moves to the last entry shown.
	 */
	static class PostsCallback extends PostListParts.PageCallback {
		private final AccompanyActivity activity;

		PostsCallback(AccompanyActivity activity) {
			// The cursor and the views are read once, here, when the request is made.
			super(activity, activity.posts, activity.lastEntryId, activity.reloadLayout, activity.noDataView, activity.refreshLayout);
			this.activity = activity;
		}

		@Override
		void moveCursor(String lastEntryId) {
			activity.lastEntryId = lastEntryId;
		}

		@Override
		void showPosts(boolean failed) {
			// A failed page leaves the rows already on screen as they are.
			if (!failed) {
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
}
