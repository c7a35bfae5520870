/*
 * Shows the screen where a new user enters the SMS code sent to the phone number passed in the
 * launching Intent, then registers by posting phone, password and code. onCreate reads the extras
 * and starts a 60-second resend countdown at once; SmsHandler runs it by rescheduling itself every
 * second and updating tv_send_sms. A successful resend restarts the countdown. A successful
 * registration stores the account through the application's account manager and leaves for the
 * home screen through loginSuccess.
 */
package com.lorvalio.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmSmsActivity extends BaseActivity implements OnClickListener {

	private static final int REQUEST_CODE_TYPE_MSG = 1;

	private String phone;
	private String password;

	private TextView tv_number;
	private ClearEditText et_code;
	private TextView tv_send_sms;
	private Button btn_submit;
	/**
	 * Seconds left before a resend is allowed. It is lowered before it is shown, so the first tick
	 * displays 59, and it is reset to 60 at zero.
	 */
	private int retryTime = 60;
	private SmsHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before super.onCreate and setContentView install
		// the content, otherwise the request throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_sms);
		setTitleInfo(R.string.title_activity_sms);
		findViewById(R.id.left_btn).setOnClickListener(this);

		handler = new SmsHandler();

		tv_number = (TextView) findViewById(R.id.tv_number);
		et_code = (ClearEditText) findViewById(R.id.et_code);
		tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		tv_send_sms.setOnClickListener(this);

		Intent intent = getIntent();
		// No SMS request is made here before the countdown starts. phone and password are read
		// only from these extras and stay null if they are missing.
		if(intent != null) {
			phone = intent.getStringExtra("phone");
			password = intent.getStringExtra("password");
			tv_number.setText("我们已经给你的号码"+phone+"发送了一条验证短信。");
			handler.sendEmptyMessage(REQUEST_CODE_TYPE_MSG);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.tv_send_sms:
			sendSms();
			break;
		case R.id.btn_submit:
			// Only emptiness is checked after trimming; the server judges whether the code is
			// valid.
			String code = et_code.getText().toString().trim();
			if(TextUtils.isEmpty(code)) {
				displayMsg("请输入短信验证码！");
				return ;
			}
			submit(code);
			break;
		default:
			break;
		}
	}

	private void submit(String code) {
		// Replaces the inherited httpClient field. The progress dialog is shown on start and
		// dismissed on finish, and any error from dismissing it is ignored.
		httpClient = new BaseHttpClient() {
			@Override
			public void onStart() {
				if (!isFinishing() && progressDialog != null) progressDialog.show();
			}
			@Override
			public void onFinish() {
				onFinishedRefresh();
				try {
					if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
				} catch (Exception e) {}
			}
			@Override
			public void onSuccess(int statusCode, final String responseString) {
				try {
					// The data field holds a JSON string, which is parsed a second time. A missing
					// or empty data field does nothing, and so does a status other than 1 or 2.
					final String data = new JSONObject(responseString).optString("data", "");
					if (!TextUtils.isEmpty(data)) {
						JSONObject obj = new JSONObject(data);
						final String token = obj.optString("token", "");
						final String user_account_id = obj.optString("user_account_id", "");
						final int status = obj.optInt("status", 0);
						// 1: newly registered, 2: account already exists
						if(status == 1){
							loginSuccess(status, user_account_id, token, "注册成功!");
						} else if (status == 2) {
							// For an existing account, the credentials are stored and navigation
							// happens only after the user taps OK.
							createSimpleOkDialog(R.string.ok,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											loginSuccess(status, user_account_id, token, "您已成功登录！");
										}
									}, "该账号已存在，请登录！",
									R.string.op_tip).show();
						}
					}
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
			json.put("phone", phone);
			// The password is sent exactly as it came in the Intent; it is not hashed in this
			// class.
			json.put("password", password);
			json.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BmbHttpTools.A3_requestRegist(this, httpClient, json);
	}

	/**
	 * Saves id, phone, password and token as the current account, then goes home. Only a new
	 * registration (status 1) sends the local refresh broadcast.
	 */
	private void loginSuccess(int status, String user_account_id, String token, String msg) {
		LorvalioApplication.getApplication().getAccountManager()
				.setAccountEntity(user_account_id, phone, password, token);
		displayMsg(msg);

		returnHomeActivity();
		if (status == 1) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BROADCAST_RECEIVER_BABY_REFRESH"));
		}
	}

	private void sendSms() {
		httpClient = new BaseHttpClient() {
			@Override
			public void onStart() {
				if (!isFinishing() && progressDialog != null) progressDialog.show();
			}
			@Override
			public void onFinish() {
				onFinishedRefresh();
				try {
					if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
				} catch (Exception e) {}
			}
			@Override
			public void onSuccess(int statusCode, String responseString) {
				// Only a successful send restarts the countdown; on failure the button stays
				// enabled.
				handler.sendEmptyMessage(REQUEST_CODE_TYPE_MSG);
			}
			@Override
			public void onFailure(int statusCode, String responseString) {
				displayMsg(responseString);
			}
		};

		JSONObject json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BmbHttpTools.A1_smsSend(this, httpClient, json);
	}

	// Counts down the resend delay once per second, re-enabling the resend button at zero
	private class SmsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE_TYPE_MSG:
				retryTime--;
				// At zero the counter is reset for the next send and no further message is posted,
				// which ends the loop.
				if(retryTime<=0){
					retryTime=60;
					tv_send_sms.setEnabled(true);
					tv_send_sms.setTextColor(getResources().getColor(R.color.default_green));
					tv_send_sms.setText("重新发送");
				} else {
					tv_send_sms.setEnabled(false);
					tv_send_sms.setText(retryTime + "重新发送");
					tv_send_sms.setTextColor(getResources().getColor(R.color.text_666));
					sendEmptyMessageDelayed(REQUEST_CODE_TYPE_MSG, 1000);
				}
				break;
			}
		}
	}
}
