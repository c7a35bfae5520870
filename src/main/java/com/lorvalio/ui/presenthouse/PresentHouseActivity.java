/*
 * Shows the gift catalogue with the user's lollipop balance, plus links to the balance records,
 * the exchange records and the rules. The catalogue is paged through RecordPaging like the other
 * present-house lists. takePage parses the list array, using an empty array when the key is
 * missing, and keeps the last gift's index in tabIndex as the cursor. loadData runs only from
 * onCreate, while onResume rewrites the balance from the cached account, so coming back from an
 * exchange updates the balance without fetching the gifts again. A row tap and a row's exchange
 * button both open the gift's detail.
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

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.PresentBean;
import com.lorvalio.ui.adapter.PresentAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.model.PresentDataStore;
import com.lorvalio.ui.utils.HttpRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentHouseActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	PresentAdapter adapter;

	/**
	 * Declared before paging, which takes it as its constructor argument.
	 */
	PresentDataStore model = new PresentDataStore();
	/** The paging this screen shares with the present house's other lists. */
	final RecordPaging<PresentBean> paging = new RecordPaging<PresentBean>(model) {
		@Override
		ArrayList<PresentBean> takePage(JSONObject data) {
			JSONArray array = data.optJSONArray("list");
			// A missing list key becomes an empty array, so parseJson is never handed null here.
			ArrayList<PresentBean> presents = PresentBean.parseJson(array == null ? new JSONArray() : array);
			// The next page goes on from the last gift's index.
			if (!presents.isEmpty()) {
				tabIndex = presents.get(presents.size() - 1).getIndex();
			}
			return presents;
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
			PresentHouseActivity.this.showEmpty(R.drawable.ic_bee_default, R.string.present_no_data);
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
	 * Cursor for the next page, sent as index; null until a non-empty page.
	 */
	String tabIndex;

	private TextView ruleButton;
	private TextView changeTextView;
	private TextView speaTextView;

	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_present_list);

		setTitleInfo(R.string.title_present_house);
		findViewById(R.id.left_btn).setOnClickListener(this);
		ruleButton = (TextView) findViewById(R.id.right_btn);
		ruleButton.setText("规则");
		ruleButton.setVisibility(View.VISIBLE);
		ruleButton.setOnClickListener(this);
		bmbListView = (BmbListView) findViewById(R.id.mylist);

		// Balance text, filled on resume; tapping it opens the balance records.
		speaTextView = (TextView) findViewById(R.id.tv_spea);
		speaTextView.setOnClickListener(this);

		changeTextView = (TextView) findViewById(R.id.tv_change);
		changeTextView.setOnClickListener(this);

		adapter = new PresentAdapter(this, model.getList());
		// The row-button callback is set before the adapter reaches the list.
		adapter.setActionListener(new PresentActionListener(this));
		bmbListView.setAdapter(adapter);

		bmbListView.setOnItemClickListener(this);
		bmbListView.setOnLastItemVisibleListener(this);
		bmbListView.setOnRefreshListener(this);
		bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		bmbListView.setShowIndicator(false);
		emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_essay,
				null);
		footerLoadingView = bmbListView.getFooterLoadingView();
		// The catalogue loads once here; a pull or a tap on the empty notice reloads it.
		loadData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance comes from the cached account entity, not from the server. When logged out,
		// the text keeps whatever it last showed.
		if (LorvalioApplication.getApplication().isLogin()) {
			speaTextView.setText("棒棒糖：" + LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getSpea());
		}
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
		case R.id.tv_spea:
			// Both record screens need a login; without one, a toast is shown and LoginActivity
			// opens.
			if (LorvalioApplication.getApplication().isLogin()) {
				startActivity(this, MySpeaRecoredActivity.class);
			} else {
				showToast("您还未登录，请先登录！");
				startActivity(this, LoginActivity.class);
			}
			break;
		case R.id.tv_change:
			if (LorvalioApplication.getApplication().isLogin()) {
				startActivity(this, PresentChangeRecored.class);
			} else {
				showToast(R.string.login_first);
				startActivity(this, LoginActivity.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Must stay below paging: this listener's constructor reads activity.paging while the fields
	 * initialise.
	 */
	private View.OnClickListener emptyClickListener = new PresentEmptyClickListener(this);

	private void showEmpty(int image, int string) {
		ImageView ivNotice = (ImageView) emptyView.findViewById(R.id.iv_notice);
		ivNotice.setImageResource(image);
		ivNotice.setOnClickListener(emptyClickListener);
		((TextView) emptyView.findViewById(R.id.tv_notice)).setText(getResources().getString(string));
		bmbListView.setEmptyView(emptyView);
	}

	@Override
	protected void loadData() {
		httpClient = new PresentRefreshHandler(this);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("pageindex", "1");
			jsonObject.put("pagesize", "10");
			// First page: index 1, size 10, gift index 0.
			jsonObject.put("index", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequests.requestPresents(this, httpClient, jsonObject);
	}

	@Override
	protected void loadMore() {
		// State CURRENT_STAT_FULL stops paging; otherwise the next page is the model's page index plus one.
		if (model.getState() != CURRENT_STAT_FULL) {
			httpClient = new PresentLoadMoreHandler(this);
			JSONObject jsonObject = new JSONObject();
			try {
				// For example, after two pages the request asks for page 3, starting from the last
				// gift's index.
				jsonObject.put("pageindex", model.getPageIndex() + 1);
				jsonObject.put("pagesize", "10");
				jsonObject.put("index", tabIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequests.requestPresents(this, httpClient, jsonObject);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id indexes the model's list directly, not the adapter; the gift goes to the
		// detail under the key bean.
		PresentBean bean = (PresentBean) model.getList().get((int) id);
		Intent intent = new Intent(PresentHouseActivity.this,
				PresentDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", bean);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * A row's exchange button: opens the gift's detail, where the exchange is confirmed.
	 */
	static class PresentActionListener implements PresentAdapter.ActionListener {
		private final PresentHouseActivity activity;

		PresentActionListener(PresentHouseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAction(PresentBean present) {
			// Opens the same detail screen with the same bean key as a row tap does.
			Intent intent = new Intent(activity, PresentDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", present);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	/**
	 * Tapping the empty notice loads the catalogue again.
	 */
	static class PresentEmptyClickListener extends RecordPaging.EmptyClickListener {
		PresentEmptyClickListener(PresentHouseActivity activity) {
			super(activity.paging);
		}
	}

	/**
	 * First page of gifts: replaces the list; data is {list, pageindex, pagecount}.
	 */
	static class PresentRefreshHandler extends RecordPaging.RefreshHandler {
		PresentRefreshHandler(PresentHouseActivity activity) {
			super(activity.paging);
		}
	}

	/**
	 * A further page of gifts: appended to the list.
	 */
	static class PresentLoadMoreHandler extends RecordPaging.LoadMoreHandler {
		PresentLoadMoreHandler(PresentHouseActivity activity) {
			super(activity.paging);
		}
	}
}
