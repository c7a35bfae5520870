/*
 * Shows the signed-in user's lollipop records with the current balance in a list header, paged by
 * the last record's create time. The anonymous RecordPaging holds the screen's hooks. Its takePage
 * parses a response's list, moves lastCreateTime to the last record and updates the header
 * balance. The other hooks supply the list, adapter, empty notice, toast, load completion and
 * reload. The refresh, load-more and empty-click classes are all built from this one paging
 * object. loadData runs once from onCreate, and loadMore asks for the model's page index plus one.
 */
package com.lorvalio.ui.presenthouse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.BaseAdapter;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.adapter.SpeaRecordAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.SpeaRecordDataStore;
import com.lorvalio.ui.utils.HttpRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MySpeaRecoredActivity extends BaseActivity implements
		View.OnClickListener {
	SpeaRecordAdapter adapter;

	/**
	 * Must be declared before paging, which receives it while the fields initialise.
	 */
	SpeaRecordDataStore model = new SpeaRecordDataStore();
	/** The paging this screen shares with the present house's other lists. */
	final RecordPaging<SpeaRecordDataStore.SpeaRecord> paging = new RecordPaging<SpeaRecordDataStore.SpeaRecord>(model) {
		@Override
		ArrayList<SpeaRecordDataStore.SpeaRecord> takePage(JSONObject data) {
			ArrayList<SpeaRecordDataStore.SpeaRecord> records = SpeaRecordDataStore.parseJson(data.optJSONArray("list"));
			// The next page is asked for from the last record's time.
			if (!records.isEmpty()) {
				lastCreateTime = records.get(records.size() - 1).getCreate_time();
			}
			// The balance is rewritten only when the response carries spea, so a page without it
			// keeps the shown value.
			if (data.has("spea")) {
				speaTextView.setText("棒棒糖：" + data.optString("spea"));
			}
			return records;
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
			MySpeaRecoredActivity.this.showEmpty(R.drawable.ic_bee_default, R.string.spea_no_data);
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
			// reload goes back to loadData, which fetches the first page with time cursor 0.
			loadData();
		}
	};

	/**
	 * Null until a non-empty page arrives.
	 */
	String lastCreateTime;

	TextView speaTextView;
	private View emptyView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spea_list);
		setTitleInfo(R.string.bean);
		findViewById(R.id.left_btn).setOnClickListener(this);
		bmbListView = (BmbListView) findViewById(R.id.mylist);
		adapter = new SpeaRecordAdapter(this, model.getList());
		bmbListView.setAdapter(adapter);
		bmbListView.setOnLastItemVisibleListener(this);
		bmbListView.setOnRefreshListener(this);
		bmbListView.setShowIndicator(false);


		View topView = LayoutInflater.from(this).inflate(
				R.layout.activity_spea_list_top, null);
		speaTextView = (TextView) topView.findViewById(R.id.tv_spea);
		speaTextView.setOnClickListener(this);
		((ListView) bmbListView.getRefreshableView()).addHeaderView(topView);

		emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_essay,
				null);
		footerLoadingView = bmbListView.getFooterLoadingView();

		// Only onCreate loads, so the records are not fetched again on resume; a pull or a tap on
		// the empty notice reloads them.
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.tv_spea:
			// Tapping the balance header opens the gift catalogue.
			startActivity(this, PresentHouseActivity.class);
			break;
		default:
			break;
		}

	}

	/**
	 * Must stay below paging: field initialisers run in order, and this listener's constructor
	 * reads activity.paging.
	 */
	private View.OnClickListener emptyClickListener = new SpeaEmptyClickListener(this);

	private void showEmpty(int image, int string) {
		ImageView ivNotice = (ImageView) emptyView.findViewById(R.id.iv_notice);
		ivNotice.setImageResource(image);
		// The empty notice's picture is the tap target that reloads.
		ivNotice.setOnClickListener(emptyClickListener);
		((TextView) emptyView.findViewById(R.id.tv_notice)).setText(getResources().getString(string));
		bmbListView.setEmptyView(emptyView);
	}

	@Override
	protected void loadData() {
		if (isLoggedIn()) {
			bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			httpClient = new SpeaRefreshHandler(this);

			JSONObject jsonObject = new JSONObject();
			try {
				// First page: index 1, size 10, time cursor 0.
				jsonObject.put("pageindex", "1");
				jsonObject.put("pagesize", "10");
				jsonObject.put("last_create_time", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequests.requestSpeaRecords(this, httpClient, jsonObject);
		} else {
			// When logged out the pull stays enabled but no request is sent; onLoadComplete only
			// ends a pull already in progress.
			bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			onLoadComplete();
		}
	}

	@Override
	protected void loadMore() {
		// Here login is checked through the application, where loadData uses the inherited
		// isLoggedIn.
		if (LorvalioApplication.getApplication().isLogin()) {
			if (model.getState() != CURRENT_STAT_FULL) {
				httpClient = new SpeaLoadMoreHandler(this);
				JSONObject jsonObject = new JSONObject();
				try {
					// The page index comes from the model. For example, after page 1 the request
					// asks for page 2, together with the last record's time.
					jsonObject.put("pageindex", model.getPageIndex() + 1);
					jsonObject.put("pagesize", "10");
					jsonObject.put("last_create_time", lastCreateTime);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HttpRequests.requestSpeaRecords(this, httpClient, jsonObject);
			}
		}
	}

	/**
	 * Tapping the empty notice loads the records again.
	 */
	static class SpeaEmptyClickListener extends RecordPaging.EmptyClickListener {
		SpeaEmptyClickListener(MySpeaRecoredActivity activity) {
			super(activity.paging);
		}
	}

	/**
	 * First page of lollipop records: replaces the list and shows the balance in the header;
	 * data is {spea, list, pageindex, pagecount}.
	 */
	static class SpeaRefreshHandler extends RecordPaging.RefreshHandler {
		SpeaRefreshHandler(MySpeaRecoredActivity activity) {
			super(activity.paging);
		}
	}

	/**
	 * A further page of records: appended to the list.
	 */
	static class SpeaLoadMoreHandler extends RecordPaging.LoadMoreHandler {
		SpeaLoadMoreHandler(MySpeaRecoredActivity activity) {
			super(activity.paging);
		}
	}
}
