/*
 * Second step of a phone flow: shows the number a code was sent to, counts down 60 seconds before
 * a resend is allowed, and checks the typed code before moving on. A Handler drives the countdown
 * by posting itself again every second. It starts in onCreate and starts over when a resend
 * succeeds. A code of exactly six characters goes forward, with the phone and from_bind, to
 * SettingSetPasswordActivity. It goes to InputInviterMobileActivity instead when invite_num is
 * present, and this screen then finishes.
 */
package com.lorvalio.ui.setting;

import android.content.Intent;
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
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.ClearEditText;
import com.lorvalio.httpclient.BaseHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingConfirmSmsActivity extends BaseActivity implements
		OnClickListener {

	private TextView phoneText;
	private ClearEditText codeInput;
	private TextView sendSmsView;
	private Button submitButton;
	private String phone;
	/**
	 * Seconds left before a resend. It is decremented before it is shown, so the first value
	 * displayed is 59; it goes back to 60 on reaching zero.
	 */
	private int countdown = 60;
	private static final int COUNTDOWN_MSG = 1;
	/**
	 * Package-visible so SendSmsResponseHandler can start the countdown again after a resend.
	 */
	CountdownHandler countdownHandler;

	/**
	 * 判断是否从绑定进来的标识
	 */
	private int fromBind;
	/**
	 * A non-empty value sends the user to the inviter screen instead of the password screen.
	 */
	private String inviteNum;
	private String inviteUserAccountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature must come before any content is added, so it runs before super.onCreate
		// and setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_confirm_sms);

		setTitleInfo(R.string.title_activity_sms);

		findViewById(R.id.left_btn).setOnClickListener(this);

		countdownHandler = new CountdownHandler();

		phoneText = (TextView) findViewById(R.id.tv_number);
		codeInput = (ClearEditText) findViewById(R.id.et_code);
		sendSmsView = (TextView) findViewById(R.id.tv_send_sms);
		submitButton = (Button) findViewById(R.id.btn_submit);

		submitButton.setOnClickListener(this);
		sendSmsView.setOnClickListener(this);

		Intent intent = getIntent();
		// Extras are read and the countdown starts only when there is an intent.
		if (null != intent) {
			phone = intent.getStringExtra("phone");
			fromBind = intent.getIntExtra("from_bind", 0);
			inviteNum = intent.getStringExtra("invite_num");
			inviteUserAccountId = intent
					.getStringExtra("invite_user_account_id");

			phoneText.setText(getString(R.string.already_sent_a_msg) + phone
					+ getString(R.string.a_msg));

			// The first message is handled at once, so the resend link is disabled from the start.
			countdownHandler.sendEmptyMessage(COUNTDOWN_MSG);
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
			// Trimmed first, so " 123456 " passes; only the character count is checked, so "12345"
			// is refused and any six characters are accepted.
			String code = codeInput.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				showToast(getString(R.string.input_val_code));
				break;
			} else {
				if (code.trim().length() != 6) {
					showToast(getString(R.string.input_six_val_code));
					break;
				}
			}

			proceedWithCode(code);

			break;
		}
	}

	/**
	 * 下一步业务
	 * 
	 * @param code
	 */
	private void proceedWithCode(String code) {

		// Either branch passes phone, code and from_bind; the inviter branch also carries the
		// invite extras.
		Intent intent = null;
		if (TextUtils.isEmpty(inviteNum)) {
			intent = new Intent(this, SettingSetPasswordActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("code", code);
			intent.putExtra("from_bind", fromBind);
			startActivity(intent);
		} else {
			intent = new Intent(this, InputInviterMobileActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("code", code);
			intent.putExtra("from_bind", fromBind);
			intent.putExtra("invite_num", inviteNum);
			intent.putExtra("invite_user_account_id", inviteUserAccountId);
			// invite_code is taken straight from the incoming intent, because it is not kept in a
			// field.
			intent.putExtra("invite_code", getIntent().getStringExtra("invite_code"));
			startActivity(intent);
		}

		// Finishing removes this screen, so Back from the next step does not return to it.
		finish();
	}

	private void sendSms() {
		// type 1 is sent with the phone; the resend link is disabled while the countdown runs, so
		// a new request is possible only after it ends.
		httpClient = new SendSmsResponseHandler(this);
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.sendSmsCode(this, httpClient, params);
	}

	class CountdownHandler extends Handler {

		private CountdownHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTDOWN_MSG:
				// Example: at 2 the value becomes 1, the text reads "1" plus the resend text, and
				// another tick is posted; at the next tick it reaches 0, resets to 60 and
				// re-enables the link.
				countdown--;

				if (countdown <= 0) {
					countdown = 60;
					sendSmsView.setEnabled(true);
					sendSmsView.setTextColor(getResources().getColor(
							R.color.v2_main_yellow));
					sendSmsView.setText(getString(R.string.send_again));
				} else {
					sendSmsView.setEnabled(false);
					sendSmsView.setText(countdown
							+ getString(R.string.send_again));
					sendSmsView.setTextColor(getResources().getColor(
							R.color.text_666));

					// A new message is posted only while time remains, so the chain stops by
					// itself at zero.
					sendEmptyMessageDelayed(COUNTDOWN_MSG, 1000);
				}

				break;

			default:
				break;
			}
		}
	}

	/** Answer to sending the code again: the resend countdown starts over. */
	static class SendSmsResponseHandler extends BaseHttpClient {
		/**
		 * Holds the activity so the answer can restart its countdown or show its toast.
		 */
		private final SettingConfirmSmsActivity activity;

		SendSmsResponseHandler(SettingConfirmSmsActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// Starts a fresh 60-second countdown from the current value of 60.
			activity.countdownHandler.sendEmptyMessage(COUNTDOWN_MSG);
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			// The server's answer text is shown as is.
			activity.showToast(responseString);
		}
	}
}
