/*
 * Shows the courtyards the logged-in user has joined in a pull-to-refresh list and opens a
 * courtyard's detail screen on tap. loadData runs on each onResume, on each local refresh
 * broadcast (which MyCourtyardListActivity sends after publishing) and on a tap on the empty view.
 * When the user is logged out, loadData clears the list and shows the empty view without a
 * request. JoinedCourtyardsHandler refills villages, which the adapter shares, and creates the
 * adapter on the first success. The receiver is registered while the view is created, at most
 * once, and unregistered in onDestroy.
 */
package com.lorvalio.ui.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.VillageAdapter;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.base.VillageEntry;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
	VillageAdapter adapter;
	
	/**
	 * Shared with the adapter, so the handler changes this list in place and notifies, rather than
	 * replacing it.
	 */
	ArrayList<VillageEntry> villages = new ArrayList<VillageEntry>();
	
	private RefreshReceiver receiver;
	
	private View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my, container, false);
		bmbListView = (BmbListView)v.findViewById(R.id.mylist);
		bmbListView.setOnItemClickListener(this);
		bmbListView.setOnLastItemVisibleListener(this);
		bmbListView.setOnRefreshListener(this);
		bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		bmbListView.setShowIndicator(false);
		// On a recreated view the existing adapter is attached again; on first creation it is
		// still null until the first response.
		if (adapter != null) {
			bmbListView.setAdapter(adapter);
		}
		
		// Inflated with no parent and attached only when showEmptyView makes it the list's empty
		// view.
		emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty_essay, null);
		
		footerLoadingView = bmbListView.getFooterLoadingView();
		
		// The null check keeps a second onCreateView from registering a second receiver; the one
		// receiver lives until onDestroy.
		if (receiver == null) {
			receiver = new RefreshReceiver();
			LocalBroadcastManager.getInstance(getActivity()).
				registerReceiver(receiver,
						new IntentFilter("BROADCAST_RECEIVER_REFRESH"));
		}
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is loaded again each time the fragment comes back to the foreground.
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}
	
	@Override
	protected void loadData(){
		if(!LorvalioApplication.getApplication().isLogin()){
			// When logged out, the list is emptied and no request is sent.
			if(adapter != null){
				villages.clear();
				adapter.notifyDataSetChanged();
			}
			showEmptyView();
			stopLoading();
		}else{
			httpClient = new JoinedCourtyardsHandler(this);
			
			JSONObject params = new JSONObject();
			
			try {
				String account_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
				params.put("latitude", ""+LorvalioApplication.getApplication().getLocation().getLatitude());
				params.put("longitude", ""+LorvalioApplication.getApplication().getLocation().getLongitude());
				params.put("mine_user_account_id", account_id);
				// Same parameters as the publish screen's courtyard request: location as strings,
				// the account id and a count of "999".
				params.put("count", "999");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequests.requestMyCourtyards(getActivity(), httpClient, params);
		}
	}

	final void showEmptyView() {
		((ImageView)emptyView.findViewById(R.id.iv_notice)).setOnClickListener(emptyClickListener);
		((TextView)emptyView.findViewById(R.id.tv_notice)).setText("这里太空了，加入小区就有东西了！");
		// The empty view is attached to the list here, and a tap on its icon loads again.
		bmbListView.setEmptyView(emptyView);
	}
	
	
	/**
	 * Created along with the fragment, so it exists before showEmptyView first uses it.
	 */
	private View.OnClickListener emptyClickListener = new EmptyViewClickListener(this);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is looked up by its id cast to int, not by its position.
		VillageEntry item = (VillageEntry)adapter.getItem((int)id);
		// The unread count is cleared locally before the courtyard opens.
		item.setUnread(0);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(getActivity(), CourtyardDetailActivity.class);
		// The detail screen gets the courtyard's id, uid and name.
		intent.putExtra("courtyard_id", item.getCourtyardId());
		intent.putExtra("courtyard_uid", item.getCourtyardUid());
		intent.putExtra("courtyard_name", item.getName());
		getActivity().startActivity(intent);
	}
	
	class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
		
	}

	/**
	 * The joined courtyards: the list is replaced (kept in villages, the adapter's list); none
	 * shows the empty view.
	 */
	static class JoinedCourtyardsHandler extends BaseHttpClient {
		private final MyFragment fragment;

		JoinedCourtyardsHandler(MyFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			String data = CmntJson.dataText(responseString);
			fragment.villages.clear();
			fragment.villages.addAll(VillageEntry.parseEntries(data));
			// villages is updated even when the fragment is detached; only the view work below is
			// skipped, and the kept adapter shows the new data on the next notify.
			if (fragment.getActivity() == null) {
				return;
			}
			// The adapter is created once, on the first success with an activity, and later
			// responses only notify it.
			if (fragment.adapter == null) {
				fragment.adapter = new VillageAdapter(fragment.getActivity(), fragment.villages);
				fragment.bmbListView.setAdapter(fragment.adapter);
			} else {
				fragment.adapter.notifyDataSetChanged();
			}
			// Only an empty result attaches the empty view here.
			if (fragment.villages.isEmpty()) {
				fragment.showEmptyView();
			}
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			fragment.displayMsg(responseString);
			// A failed load shows the message and the empty view, and a tap on that view retries.
			fragment.showEmptyView();
		}

		@Override
		protected void onFinish() {
			fragment.stopLoading();
		}
	}

	/** A tap on the empty view tries loading again. */
	static class EmptyViewClickListener implements View.OnClickListener {
		private final MyFragment fragment;

		EmptyViewClickListener(MyFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.loadData();
		}
	}
}
