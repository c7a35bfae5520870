/*
 * Resets a forgotten password in two steps: the user requests an SMS code for the entered phone
 * number, then submits the number, the code and a new password. Both steps first pass
 * confirmNumber. A successful code request starts a one-second SmsHandler countdown, driven by
 * retryTime, that disables tv_send_sms for 60 seconds. A successful reset shows a message and
 * closes the screen.
 */
package com.lorvalio.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.utils.Md5Utils;
import com.lorvalio.ui.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPWDActivity extends BaseActivity implements OnClickListener {

	private static final int REQUEST_CODE_TYPE_MSG = 1;
	private ClearEditText et_number;
	private ClearEditText et_code;
	private ClearEditText et_pwd;
	private TextView tv_send_sms;
	private Button btn_submit;
	/**
	 * Counts down from 60; the first tick lowers it to 59 before it is shown.
	 */
	private int retryTime = 60;
	private SmsHandler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		setTitleInfo(R.string.title_activity_find_pwd);
		findViewById(R.id.left_btn).setOnClickListener(this);

		handler = new SmsHandler();

		et_number = (ClearEditText) findViewById(R.id.et_number);
		et_code = (ClearEditText) findViewById(R.id.et_code);
		et_pwd = (ClearEditText) findViewById(R.id.et_pwd);
		tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		tv_send_sms.setOnClickListener(this);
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
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks only that the trimmed number has exactly 11 characters, not that they are digits. An
	 * empty field fails the same way and shows the prompt.
	 */
	private boolean confirmNumber(String phone) {
		if(phone.length() != 11) {
			displayMsg("请输入有效的11位电话号码！");
			return false;
		}
		return true;
	}

	private void sendSms() {
		// The number is read from the field on every send, so editing it between sends targets the
		// new number.
		final String phone = et_number.getText().toString().trim();
		if(confirmNumber(phone)){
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
				// Type 2 here, where the registration screen's resend sends type 1.
				json.put("type", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BmbHttpTools.A1_smsSend(this, httpClient, json);
		}
	}

	private void submit() {
		// Validation stops at the first rule that fails, in this order: number length, non-empty
		// code, non-empty password, password of at least 6 characters after trimming. For example,
		// "abc12 " trims to 5 characters and is rejected.
		final String phone = et_number.getText().toString().trim();
		if (confirmNumber(phone)) {
			String code = et_code.getText().toString().trim();
			if(TextUtils.isEmpty(code)) {
				displayMsg("请输入短信验证码！");
				return ;
			}
			final String pwd = et_pwd.getText().toString().trim();
			if(TextUtils.isEmpty(pwd)) {
				displayMsg("请输入密码！");
				return ;
			}
			if(pwd.length()<6){
				displayMsg("密码长度不能少于6位！");
				return ;
			}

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
				public void onSuccess(int statusCode, String responseString) {
					displayMsg("密码重置成功，请重新登录！");
					// The screen closes only on success. On failure the raw response text is shown
					// and the fields keep their input for another try.
					FindPWDActivity.this.finish();
				}
				@Override
				public void onFailure(int statusCode, String responseString) {
					displayMsg(responseString);
				}
			};

			JSONObject json = new JSONObject();
			try {
				json.put("phone", phone);
				// The server expects the password hashed twice with MD5
				json.put("password", Md5Utils.md5(Md5Utils.md5(pwd)));
				json.put("code", code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BmbHttpTools.A4_requestFindPWD(this, httpClient, json);
		}
	}


	// Counts down the resend delay once per second, re-enabling the send button at zero
	private class SmsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE_TYPE_MSG:
				retryTime--;
				if(retryTime<=0){
					// Resetting to 60 without posting another message ends the countdown and
					// re-enables sending.
					retryTime=60;
					tv_send_sms.setEnabled(true);
					tv_send_sms.setTextColor(getResources().getColor(R.color.default_green));
					tv_send_sms.setText("获取验证码");
				} else {
					tv_send_sms.setEnabled(false);
					tv_send_sms.setText(retryTime + "重新发送");
					tv_send_sms.setTextColor(getResources().getColor(R.color.text_666));
					// The next tick is posted a second later, so the button stays disabled until
					// the count reaches zero.
					sendEmptyMessageDelayed(REQUEST_CODE_TYPE_MSG, 1000);
				}
				break;
			}
		}
	}
}
