/*
 * Shows the signed-in user's music collection in a pull-to-refresh list and fetches it ten rows at
 * a time. onCreateView builds the adapter on the model's item list, loads the first page, and
 * registers a local broadcast receiver that reloads the list when the music collection broadcast
 * arrives. Each request goes through ApiRequests with a page handler bound to the shared
 * CollectionPaging. That paging parses rows with MusicCollectionEntry.parseJson and calls back
 * into showRows, showMessage and finishLoading. showRows keeps the last row's create time, and
 * loadMore sends it as the cursor for the next page; tapping a row opens DutyMusicActivity.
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

import com.lorvalio.R;
import com.lorvalio.bean.DutyMusicBean;
import com.lorvalio.ui.adapter.MusicCollectionAdapter;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.duty_details.DutyMusicActivity;
import com.lorvalio.ui.model.MusicCollectionEntry;
import com.lorvalio.ui.model.MusicCollectionModel;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicCollectionFragment extends BaseFragment implements
		OnItemClickListener {
	/**
	 * Built in onCreateView on musicCollection.getItems(), so showRows only has to call
	 * notifyDataSetChanged once the model has changed.
	 */
	MusicCollectionAdapter adapter;
	/**
	 * Create time of the last row shown, or null when the list is empty; loadMore sends it as
	 * last_create_time so the next page starts after it.
	 */
	String lastCreateTime;
	/**
	 * Holds the rows and the load state; it is handed to paging, and showRows and loadMore both
	 * read it.
	 */
	MusicCollectionModel musicCollection = new MusicCollectionModel();
	/** The paging this fragment shares with the other collection fragments. */
	final CollectionPaging<MusicCollectionEntry> paging = new CollectionPaging<MusicCollectionEntry>(this, musicCollection) {
		@Override
		java.util.List<MusicCollectionEntry> parse(org.json.JSONArray list) {
			return MusicCollectionEntry.parseJson(list);
		}

		@Override
		void showRows() {
			java.util.List<MusicCollectionEntry> rows = musicCollection.getItems();
			lastCreateTime = rows.isEmpty() ? null : rows.get(rows.size() - 1).getCreate_time();
			adapter.notifyDataSetChanged();
			if (musicCollection.getLoadState() == CURRENT_STAT_MORE) {
				footerLoadingView.setVisibility(View.VISIBLE);
			} else {
				footerLoadingView.setVisibility(View.GONE);
			}
			if (rows.isEmpty()) {
				showEmptyView(R.drawable.ic_bee_default, R.string.collection_prompt_music);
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
			return MusicCollectionFragment.this.isLoggedIn();
		}

		@Override
		void reload() {
			loadData();
		}
	};
	/**
	 * Inflated once in onCreateView with no parent and reused by every showEmptyView call.
	 */
	View emptyView;
	private MusicCollectionRefreshReceiver refreshReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_article_collection,
				container, false);
		bmbListView = (BmbListView) view.findViewById(R.id.mylist);
		adapter = new MusicCollectionAdapter(getActivity(),
				musicCollection.getItems());
		bmbListView.setAdapter(adapter);
		bmbListView.setOnItemClickListener(this);
		bmbListView.setOnLastItemVisibleListener(this);
		bmbListView.setOnRefreshListener(this);
		bmbListView.setShowIndicator(false);
		footerLoadingView = bmbListView.getFooterLoadingView();
		emptyView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_empty_collection, null);
		// The first page is requested before the receiver is registered, so a broadcast is not
		// needed for the initial load.
		loadData();
		// 注册广播
		if (refreshReceiver == null) {
			refreshReceiver = new MusicCollectionRefreshReceiver();
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(
							refreshReceiver,
							new IntentFilter(
									"BROADCAST_RECEIVER_COLLECTION_MUSIC"));
		}
		return view;
	}

	/**
	 * Field initializers run in textual order, so paging, declared above, is already set when this
	 * listener takes it.
	 */
	private OnClickListener emptyClickListener = new EmptyClickListener(this);

	/**
	 * The first argument is a drawable resource id and the second a string resource id; the list
	 * then shows this view whenever it has no rows.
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
		// When signed out, no request is sent: pulling is disabled, the empty prompt is shown, and
		// loading stops at once.
		if (isLoggedIn()) {
			bmbListView.setMode(Mode.PULL_FROM_START);
			httpClient = new MusicListResponseHandler(this);
			JSONObject params = new JSONObject();
			try {
				params.put("count", "10");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequests.getMusicCollection(getActivity(), httpClient,
					params);
		} else {
			bmbListView.setMode(Mode.DISABLED);
			showEmptyView(R.drawable.ic_bee_default,
					R.string.collection_prompt_music);
			stopLoading();
		}

	}

	@Override
	protected void loadMore() {
		if (musicCollection.getLoadState() != CURRENT_STAT_FULL) {
			httpClient = new MusicLoadMoreResponseHandler(this);
			JSONObject params = new JSONObject();
			try {
				params.put("count", "10");
				// With no rows, lastCreateTime is null, and org.json's put with a null value
				// removes the key, so no cursor is sent.
				params.put("last_create_time", lastCreateTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequests.getMusicCollection(getActivity(), httpClient,
					params);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The entry is looked up by the id argument, not by position, so the adapter's item ids
		// must be indexes into its list.
		MusicCollectionEntry tce = (MusicCollectionEntry) adapter
				.getItem((int) id);
		DutyMusicBean dutyMusic = MusicCollectionEntry
				.transToDutyMusicBean(tce);
		Intent intent = new Intent(getActivity(), DutyMusicActivity.class);
		Bundle bundle = new Bundle();
		// DutyMusicActivity reads the bean under the "data" key as a Serializable.
		bundle.putSerializable("data", dutyMusic);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView; the receiver outlives the view and is
		// dropped only when the fragment is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				refreshReceiver);
	}

	class MusicCollectionRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any matching broadcast reloads from the first page, which replaces the paging
			// cursor.
			loadData();

		}

	}

	/** First page of the collection. */
	static class MusicListResponseHandler extends CollectionPaging.PageHandler {
		MusicListResponseHandler(MusicCollectionFragment fragment) {
			// true marks the answer as a first page.
			super(fragment.paging, true);
		}
	}

	/** Next page of the collection, after lastCreateTime. */
	static class MusicLoadMoreResponseHandler extends CollectionPaging.PageHandler {
		MusicLoadMoreResponseHandler(MusicCollectionFragment fragment) {
			// false marks the answer as a following page.
			super(fragment.paging, false);
		}
	}

	/** A tap on the empty view: the login screen when signed out, else the list again. */
	static class EmptyClickListener extends CollectionPaging.EmptyClickListener {
		EmptyClickListener(MusicCollectionFragment fragment) {
			// The paging decides between the login screen and a reload.
			super(fragment.paging);
		}
	}
}
