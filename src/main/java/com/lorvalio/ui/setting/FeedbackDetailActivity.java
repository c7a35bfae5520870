/*
 * Shows one feedback entry and its reply, fetched by the "user_feedback_id" extra that
 * FeedbackActivity puts into its intent. onCreate reads the extra and calls loadDate, whose
 * success callback parses the response's "data" object and hands it to initUI. The start, finish
 * and failure callbacks do nothing, so a failed request leaves the views empty and shows no
 * message.
 */
package com.lorvalio.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.BmbHttpTools;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDetailActivity extends BaseActivity implements
		OnClickListener {

	private TextView tv_content;
	private TextView create_time;
	private TextView reply_content;
	private TextView reply_time;

	private String user_feedback_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, hence this comes before
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		setTitleInfo(R.string.title_activity_feedback_detail);
		findViewById(R.id.left_btn).setOnClickListener(this);
		tv_content = (TextView) findViewById(R.id.tv_content);
		create_time = (TextView) findViewById(R.id.create_time);
		reply_content = (TextView) findViewById(R.id.reply_content);
		reply_time = (TextView) findViewById(R.id.reply_time);
		// If the extra is missing this is null, and JSONObject.put with a null value leaves
		// "user_feedback_id" out of the request.
		user_feedback_id = getIntent().getStringExtra("user_feedback_id");
		loadDate(user_feedback_id);
	}

	private void loadDate(String user_feedback_id) {
		httpClient = new BaseHttpClient() {

			@Override
			protected void onStart() {
			}

			@Override
			protected void onFinish() {
			}

			@Override
			protected void onSuccess(int statusCode, String responseString) {
				JSONObject object;
				try {
					object = new JSONObject(responseString);
					// A missing "data" field makes this parse "", which throws and is caught,
					// leaving the views empty.
					JSONObject obj = new JSONObject(object.optString("data", ""));
					initUI(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFailure(int statusCode, String responseString) {

			}
		};
		JSONObject json = new JSONObject();
		try {
			json.put("user_account_id", LorvalioApplication.getApplication()
					.getAccountManager().getAccountEntity()
					.getUser_account_id());
			json.put("user_feedback_id", user_feedback_id);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		BmbHttpTools.A15_requestFeedbackDetail(FeedbackDetailActivity.this,
				httpClient, json);
	}

	private void initUI(JSONObject obj) {
		tv_content.setText(obj.optString("content", ""));
		create_time.setText(obj.optString("create_time", ""));
		// status decides whether the reply is shown: 0 or a missing field hides both reply views,
		// while any positive value, such as 1, shows them filled from "reply_content" and
		// "reply_time".
		final int status = obj.optInt("status", 0);
		if(status>0){
			reply_content.setVisibility(View.VISIBLE);
			reply_time.setVisibility(View.VISIBLE);
			reply_content.setText(obj.optString("reply_content",""));
			reply_time.setText(obj.optString("reply_time", ""));
		}else{
			reply_content.setVisibility(View.GONE);
			reply_time.setVisibility(View.GONE);
		}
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

}
