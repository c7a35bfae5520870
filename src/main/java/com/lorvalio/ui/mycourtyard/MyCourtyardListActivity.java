/*
 * Lists the signed-in user's own community posts in a pull-to-refresh list, pages through them by
 * a post-id cursor, and opens a tapped post's detail screen. loadData runs on every resume and
 * asks for the first page with cursor 0 through CourtyardRefreshHandler. Reaching the last row
 * calls loadMore, which sends the stored lastEntryId through CourtyardLoadMoreHandler. Both
 * handlers write into the shared CommunityDataStore, whose list the adapter shows, then keep the
 * last post's id as the next cursor and end the loading state. Without a login, the pull is
 * disabled and the empty notice stands in for the list.
 */
package com.lorvalio.ui.mycourtyard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.PostBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.BloggerPostAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.AccompanyActivityDetailActivity;
import com.lorvalio.ui.community.CommodityShareDetailActivity;
import com.lorvalio.ui.community.ExperienceDetailActivity;
import com.lorvalio.ui.model.CommunityDataStore;
import com.lorvalio.ui.utils.HttpRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCourtyardListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Built over model.getList() in onCreate; the handlers call notifyDataSetChanged after each
	 * page reaches the model.
	 */
	BloggerPostAdapter adapter;

	CommunityDataStore model = new CommunityDataStore();

	/**
	 * Cursor for loadMore, taken from the last post of the newest non-empty page; a page with no
	 * posts leaves it unchanged.
	 */
	String lastEntryId;

	/**
	 * Inflated once in onCreate and reused; showEmpty swaps its picture and text before giving it
	 * to the list.
	 */
	View emptyView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this comes ahead of the
		// layout.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_courtyard_list);

		setTitleInfo(R.string.title_my_courtyard);
		findViewById(R.id.left_btn).setOnClickListener(this);
		bmbListView = (BmbListView) findViewById(R.id.mylist);
		adapter = new BloggerPostAdapter(this, model.getList(), 10001, false);
		bmbListView.setAdapter(adapter);
		// itemClickListener is a field initializer, so it already exists when onCreate registers
		// it here.
		bmbListView.setOnItemClickListener(itemClickListener);
		bmbListView.setOnLastItemVisibleListener(this);
		bmbListView.setOnRefreshListener(this);
		bmbListView.setShowIndicator(false);
		// Kept so CourtyardLoadMoreHandler can start the footer spinner; that handler checks it
		// for null.
		footerLoadingView = bmbListView.getFooterLoadingView();

		// Parent null: the view is attached later through setEmptyView. The notice text set here
		// is overwritten whenever showEmpty runs.
		emptyView = LayoutInflater.from(this).inflate(
				R.layout.view_empty_collection, null);
		((TextView) emptyView.findViewById(R.id.tv_notice))
				.setText("这里记录了您发布的大院动态");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume fetches the first page again every time the screen comes back
		// to the front.
		loadData();
	}

	@Override
	protected void loadData() {
		if (isLoggedIn()) {
			bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			// A new handler for each request; the inherited httpClient field holds the latest one.
			httpClient = new CourtyardRefreshHandler(this);

			JSONObject jsonObject = new JSONObject();
			try {
				// The signed-in account's id is sent as mine_user_account_id, so the request names
				// the current user.
				String idString = LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
						.getUser_account_id();

				// First page: cursor 0 and a count of 10.
				jsonObject.put("last_entry_id", 0);
				jsonObject.put("count", "10");
				jsonObject.put("mine_user_account_id",idString);
			} catch (JSONException e) {
				// On a JSON error the request is still sent with whatever keys were put before the
				// failure.
				e.printStackTrace();
			}
			HttpRequests.requestUserEntries(this, httpClient, jsonObject);
		} else {
			bmbListView.setMode(PullToRefreshBase.Mode.DISABLED);
			// Without login, the no-data notice replaces the list and onLoadComplete ends any pull
			// that led here.
			showEmpty(R.drawable.ic_bee_default, R.string.my_community_no_data);
			onLoadComplete();
		}
	}


	private void showEmpty(int image,int string) {
		((ImageView) emptyView.findViewById(R.id.iv_notice))
				.setImageResource(image);
		((TextView) emptyView.findViewById(R.id.tv_notice)).setText(getResources().getString(string));
		// The list shows this view whenever its adapter has no rows.
		bmbListView.setEmptyView(emptyView);
	}

	@Override
	protected void loadMore() {
		// State CURRENT_STAT_FULL stops further paging; any other state lets a new page be requested.
		if (model.getState() != CURRENT_STAT_FULL) {
			httpClient = new CourtyardLoadMoreHandler(this);
			JSONObject jsonObject = new JSONObject();
			try {
				String idString = LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
						.getUser_account_id();
				jsonObject.put("curent", "10");
				// Before any non-empty page has arrived lastEntryId is null, and org.json's put
				// with a null value leaves the key out.
				jsonObject.put("last_entry_id", lastEntryId);
				jsonObject.put("mine_user_account_id",idString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequests.requestUserEntries(this, httpClient, jsonObject);
		}
	}



	private AdapterView.OnItemClickListener itemClickListener = new CourtyardItemClickListener(this);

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

	/** The first page of the user's posts: replaces the list; none shows the empty view. */
	static class CourtyardRefreshHandler extends BaseHttpClient {
		private final MyCourtyardListActivity activity;

		CourtyardRefreshHandler(MyCourtyardListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// The model takes the raw response and returns this page's posts; the last one's entry
			// id becomes the cursor.
			List<PostBean> posts = activity.model.takeFirstPage(responseString);
			if (posts.size() > 0) {
				activity.lastEntryId = posts.get(posts.size() - 1).getEntry_id();
			} else {
				// An empty first page swaps in the no-data notice and keeps the previous cursor.
				activity.showEmpty(R.drawable.ic_bee_default, R.string.my_community_no_data);
			}
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.displayMsg(responseString);
		}

		@Override
		protected void onFinish() {
			// Ends the pull-to-refresh state once the request is over; the load-more handler does
			// the same.
			activity.onLoadComplete();
		}
	}

	/** A further page of the user's posts: appended; a short page ends the paging. */
	static class CourtyardLoadMoreHandler extends BaseHttpClient {
		private final MyCourtyardListActivity activity;

		CourtyardLoadMoreHandler(MyCourtyardListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onStart() {
			// The footer spinner runs only while a further page is fetched.
			if (activity.footerLoadingView != null) {
				activity.footerLoadingView.startLoading();
			}
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// An empty page leaves lastEntryId as it was.
			List<PostBean> posts = activity.model.takeNextPage(responseString);
			if (posts.size() > 0) {
				activity.lastEntryId = posts.get(posts.size() - 1).getEntry_id();
			}
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.displayMsg(responseString);
		}

		@Override
		protected void onFinish() {
			activity.onLoadComplete();
		}
	}

	/**
	 * A post of the list: opens its detail screen by category (1 shared good, 3 activity, others
	 * an experience). Positions count the pull header first.
	 */
	static class CourtyardItemClickListener implements AdapterView.OnItemClickListener {
		private final MyCourtyardListActivity activity;

		CourtyardItemClickListener(MyCourtyardListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions include the list's header rows. With one header, position 3 becomes
			// adapter index 2. A tap on a header or past the last row falls outside the range and
			// is ignored.
			int index = position - ((ListView) activity.bmbListView.getRefreshableView()).getHeaderViewsCount();
			if (index < 0 || index >= activity.adapter.getCount()) {
				return;
			}
			PostBean post = (PostBean) activity.adapter.getItem(index);
			Class<?> target;
			// The category is compared as a string, so a null category falls through to the
			// experience screen.
			if ("1".equals(post.getCategory())) {
				target = CommodityShareDetailActivity.class;
			} else if ("3".equals(post.getCategory())) {
				target = AccompanyActivityDetailActivity.class;
			} else {
				target = ExperienceDetailActivity.class;
			}
			Intent intent = new Intent(activity, target);
			Bundle bundle = new Bundle();
			// The whole post travels under the key data; putSerializable needs PostBean to be
			// Serializable.
			bundle.putSerializable("data", post);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
}
