/*
 * Lets the signed-in user send a text feedback message and browse their earlier feedback as a
 * paged list, opening FeedbackDetailActivity for a tapped entry. onCreate wires the input box, the
 * submit button and the list. onResume calls loadNewData, so page 1 is fetched again each time the
 * screen comes back to the front, and loadMoreData asks for the page after the one entities
 * currently holds. Both list loads merge responses into the shared entities model, refresh the
 * adapter that wraps entities' own list, and pass entities' state to the inherited
 * footerRefresher. Submitting posts the box text and, on any success callback, hides the input
 * area and the submit button.
 */
package com.lorvalio.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.FeedbackAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.FeedbackEntities;
import com.lorvalio.ui.model.FeedbackEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.utils.EditTextEnterFilter;
import com.lorvalio.ui.utils.ScreenUtils;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	private TextView right_btn;
	private TextView tv_num;
	/**
	 * Maximum feedback length, set to 100 in onCreate and used both by the LengthFilter and as the
	 * denominator of the counter text.
	 */
	private int size;
	private EditText et_content;
	private RelativeLayout rl_1;
	/**
	 * Holds the loaded feedback pages; the adapter is built over entities.getEntity(), so calling
	 * notifyDataSetChanged after addList is what makes new rows appear.
	 */
	private FeedbackEntities entities = new FeedbackEntities();
	private FeedbackAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);
		setTitleInfo(R.string.title_activity_feedback);
		findViewById(R.id.left_btn).setOnClickListener(this);
		// size must be set before the filters array below is built, because LengthFilter reads it
		// then; left at its default of 0, the filter would block all input.
		size = 100;
		right_btn = (TextView) findViewById(R.id.right_btn);
		right_btn.setText("提交");
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setTextColor(getResources().getColor(R.color.default_green));
		right_btn.setOnClickListener(this);
		tv_num = (TextView) findViewById(R.id.tv_num);
		et_content = (EditText) findViewById(R.id.et_content);
		rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
		bmbListView = (BmbListView) findViewById(R.id.mylist);
		adapter = new FeedbackAdapter(this, entities.getEntity());
		bmbListView.setAdapter(adapter);
		bmbListView.setOnItemClickListener(this);
		// The activity itself is passed as the last-item and refresh listener, so those callbacks
		// use implementations inherited from BaseActivity.
		bmbListView.setOnLastItemVisibleListener(this);
		bmbListView.setOnRefreshListener(this);

		// Only pulling down from the top of the list is enabled.
		bmbListView.setMode(Mode.PULL_FROM_START);
		bmbListView.setShowIndicator(false);
		footer = bmbListView.getFooterLoadingView();
		// Input passes through EditTextEnterFilter first and then LengthFilter, which truncates
		// any insert so the text never exceeds size (100) characters.
		InputFilter[] filters = { new EditTextEnterFilter(this, "\n"),
				new LengthFilter(size) };
		et_content.setFilters(filters);
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					final int len = s.length();
					if (len <= size) {
						// The counter is updated through post, so its setText runs later from the
						// view's message queue rather than inside the text-change callback; for
						// example, 37 characters show "37/100".
						tv_num.post(new Runnable() {

							@Override
							public void run() {
								tv_num.setText(len + "/" + size);
							}
						});
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, including the first start after onCreate, so returning
		// from FeedbackDetailActivity refreshes the list.
		loadNewData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			submit();
			break;

		default:
			break;
		}
	}

	private void requestFeedbackSubmit() {
		JSONObject json = new JSONObject();
		try {
			json.put("user_account_id", LorvalioApplication.getApplication()
					.getAccountManager().getAccountEntity()
					.getUser_account_id());
			json.put("content", et_content.getText());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		httpClient = new BaseHttpClient() {

			@Override
			protected void onStart() {

			}

			@Override
			protected void onFinish() {

			}

			@Override
			protected void onSuccess(int statusCode, String responseString) {
				JSONObject obj;
				try {
					obj = new JSONObject(responseString);
					// Only an "error" value of exactly "0" clears the box; a missing field
					// defaults to "" and leaves the text in place.
					final String error = obj.optString("error", "");
					if (!TextUtils.isEmpty(error) && error.equals("0")) {
						et_content.setText("");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// These steps run whatever the error value was, and even after a parse failure:
				// the keyboard is hidden, the success tip is shown, and rl_1 and the submit button
				// are hidden, so this screen instance offers no second submit.
				ScreenUtils.hideSoftKeyboard(FeedbackActivity.this);
				displayMsg(getResources().getString(
						R.string.feedback_tip_success));
				rl_1.setVisibility(View.GONE);
				right_btn.setVisibility(View.GONE);
			}

			// A failed submit leaves the screen unchanged and shows no message.
			@Override
			protected void onFailure(int statusCode, String responseString) {

			}
		};
		BmbHttpTools.A13_requestUserFeedback(FeedbackActivity.this, httpClient,
				json);
	}

	private void submit() {
		// Empty text shows the feedback_tip_one message and sends no request.
		if (TextUtils.isEmpty(et_content.getText())) {
			displayMsg(getResources().getString(R.string.feedback_tip_one));
			return;
		} else {
			requestFeedbackSubmit();
		}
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
				} catch (Exception e) {

				}
			}

			@Override
			public void onSuccess(int statusCode, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					// "data" is itself parsed as a JSON object; if it is absent, the empty default
					// makes new JSONObject throw, which is caught below and leaves the list
					// unchanged.
					final String data = object.optString("data", "");
					JSONObject json = new JSONObject(data);
					ArrayList<FeedbackEntry> tmpList = FeedbackEntities
							.parseJson(json.optJSONArray("list"));
					// A missing "pagecount" counts as 0 and a missing "pageindex" as page 1.
					int pageCount = json.optInt("pagecount", 0);
					int currentPageIndex = json.optInt("pageindex", 1);
					entities.addList(tmpList, pageCount, currentPageIndex);
					if (pageCount == 0) {
						// With zero pages the tv_title view is hidden.
						findViewById(R.id.tv_title).setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();

					// The state entities reports after the merge is sent to footerRefresher as
					// msg.what, and then onStartRefresh runs.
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
			// Always asks for page 1 with 10 rows; here the page index and size are sent as
			// strings.
			json.put("pageindex", "1");
			json.put("pagesize", "10");
			json.put("user_account_id", user_account_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BmbHttpTools.A14_requestFeedbackList(this, httpClient, json);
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
						ArrayList<FeedbackEntry> tmpList = FeedbackEntities
								.parseJson(json.optJSONArray("list"));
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
				// Asks for the page after the last one merged; for example, a current index of 2
				// requests page 3. Here pageindex is sent as an int.
				int curent = entities.getCurrentPageIndex() + 1;
				json.put("pageindex", curent);
				json.put("pagesize", "10");
				json.put("user_account_id", user_account_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BmbHttpTools.A14_requestFeedbackList(this, httpClient, json);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, not the position, is cast to int and used as the index into entities' list,
		// so a tap opens the right entry only while the adapter's ids match those indices.
		int p = (int) id;
		FeedbackEntry entry = (FeedbackEntry) entities.getEntity().get(p);
		Intent intent = new Intent(this, FeedbackDetailActivity.class);
		intent.putExtra("user_feedback_id", entry.getUser_feedback_id());
		startActivity(intent);
	}
}
