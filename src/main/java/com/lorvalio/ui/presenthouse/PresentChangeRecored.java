/*
 * Lists the user's past gift exchanges, paged by the last exchange's id, and opens a tapped
 * record's detail. It plugs into RecordPaging like the other present-house lists: takePage parses
 * the list array and moves lastSwopId forward. The refresh, load-more and empty-click classes all
 * share this paging object. loadData runs on every resume with no login check, so the first page
 * is fetched again each time the screen returns, for example from a record's detail where the
 * exchange can be repeated. The title bar's right button opens the exchange rules in a web screen.
 */
package com.lorvalio.ui.presenthouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.BaseAdapter;

import com.lorvalio.R;
import com.lorvalio.bean.SwopBean;
import com.lorvalio.ui.adapter.SwopRecordAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.SwopRecordDataStore;
import com.lorvalio.ui.utils.HttpRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentChangeRecored extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	SwopRecordAdapter adapter;

	/**
	 * Declared before paging, which receives it while the fields initialise.
	 */
	SwopRecordDataStore model = new SwopRecordDataStore();
	/** The paging this screen shares with the present house's other lists. */
	final RecordPaging<SwopBean> paging = new RecordPaging<SwopBean>(model) {
		@Override
		ArrayList<SwopBean> takePage(JSONObject data) {
			ArrayList<SwopBean> swops = SwopBean.parseJson(data.optJSONArray("list"));
			// The next page is asked for from the last record's id.
			if (!swops.isEmpty()) {
				lastSwopId = swops.get(swops.size() - 1).getUser_gift_swop_id();
			}
			return swops;
		}

		@Override
		BmbListView list() {
			return bmbListView;
		}

		@Override
		BaseAdapter adapter() {
			return adapter;
		}

		@Override
		void showEmpty() {
			PresentChangeRecored.this.showEmpty(R.drawable.ic_bee_default, R.string.swop_no_data);
		}

		@Override
		void showMessage(String msg) {
			showToast(msg);
		}

		@Override
		void finishLoading() {
			onLoadComplete();
		}

		@Override
		void reload() {
			loadData();
		}
	};

	/**
	 * Cursor for loadMore; null until the first non-empty page.
	 */
	String lastSwopId;

	private TextView ruleButton;
	private View emptyView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_present_recored);

		setTitleInfo(R.string.title_present_recored);

		findViewById(R.id.left_btn).setOnClickListener(this);
		ruleButton = (TextView) findViewById(R.id.right_btn);
		// The title bar's right button is reused as the rule button and made visible here.
		ruleButton.setText("规则");
		ruleButton.setVisibility(View.VISIBLE);
		ruleButton.setOnClickListener(this);
		bmbListView = (BmbListView) findViewById(R.id.mylist);
		adapter = new SwopRecordAdapter(this, model.getList());
		bmbListView.setAdapter(adapter);
		bmbListView.setOnItemClickListener(this);
		bmbListView.setOnLastItemVisibleListener(this);
		bmbListView.setOnRefreshListener(this);
		// Pull-down is enabled once here and never switched off, since loadData does not depend on
		// login.
		bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		bmbListView.setShowIndicator(false);
		emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_order,
				null);
		footerLoadingView = bmbListView.getFooterLoadingView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the first page.
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			startWebActivity(R.string.title_change_rule,
					"http://www.lollipop-mall.example/m/gift/rule");
			break;
		default:
			break;
		}
	}

	/**
	 * Must stay below paging: this listener's constructor reads activity.paging while the fields
	 * initialise.
	 */
	private View.OnClickListener emptyClickListener = new SwopEmptyClickListener(this);

	private void showEmpty(int image, int string) {
		ImageView ivNotice = (ImageView) emptyView.findViewById(R.id.iv_notice);
		ivNotice.setImageResource(image);
		ivNotice.setOnClickListener(emptyClickListener);
		((TextView) emptyView.findViewById(R.id.tv_notice)).setText(getResources().getString(string));
		bmbListView.setEmptyView(emptyView);
	}

	@Override
	protected void loadData() {
		httpClient = new SwopRefreshHandler(this);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("pageindex", "1");
			jsonObject.put("pagesize", "10");
			// First page: index 1, size 10, id cursor 0.
			jsonObject.put("last_user_gift_swop_id", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequests.requestSwopRecords(this, httpClient, jsonObject);
	}

	@Override
	protected void loadMore() {
		// State CURRENT_STAT_FULL stops paging, so scrolling to the end sends no more requests.
		if (model.getState() != CURRENT_STAT_FULL) {
			httpClient = new SwopLoadMoreHandler(this);
			JSONObject jsonObject = new JSONObject();
			try {
				// For example, after page 2 the next request asks for page 3, starting from
				// lastSwopId.
				jsonObject.put("pageindex", model.getPageIndex() + 1);
				jsonObject.put("pagesize", "10");
				jsonObject.put("last_user_gift_swop_id", lastSwopId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequests.requestSwopRecords(this, httpClient, jsonObject);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, not the position, picks the adapter item. The detail screen receives the
		// whole SwopBean under the key bean, which PresentRecoredDetailActivity reads.
		SwopBean bean = (SwopBean) adapter.getItem((int) id);
		Intent intent = new Intent(PresentChangeRecored.this,
				PresentRecoredDetailActivity.class);
		Bundle bundle = new Bundle();

		bundle.putSerializable("bean", bean);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Tapping the empty notice loads the records again.
	 */
	static class SwopEmptyClickListener extends RecordPaging.EmptyClickListener {
		SwopEmptyClickListener(PresentChangeRecored activity) {
			super(activity.paging);
		}
	}

	/**
	 * First page of exchange records: replaces the list; data is {list, pageindex, pagecount}.
	 */
	static class SwopRefreshHandler extends RecordPaging.RefreshHandler {
		SwopRefreshHandler(PresentChangeRecored activity) {
			super(activity.paging);
		}
	}

	/**
	 * A further page of records: appended to the list.
	 */
	static class SwopLoadMoreHandler extends RecordPaging.LoadMoreHandler {
		SwopLoadMoreHandler(PresentChangeRecored activity) {
			super(activity.paging);
		}
	}
}
