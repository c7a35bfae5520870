/*
 * Lets the user set a password after the SMS step. Submitting first makes sure READ_PHONE_STATE is
 * granted, either by showing a rationale Snackbar or by asking with request code 3. Only then does
 * it check the password and send the phone, a double MD5 of the password, and the code. When the
 * permission is granted, the app-wide DeviceManager is created if none exists and the submit runs
 * again. A successful answer signs the account in with the returned token and closes the screen.
 */
package com.lorvalio.ui.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.Constants;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.manager.DeviceManager;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.Md5Utils;
import com.lorvalio.ui.utils.WebViewActivity;
import com.lorvalio.ui.widget.ClearEditText;
import com.lorvalio.httpclient.BaseHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingSetPasswordActivity extends BaseActivity implements
		OnClickListener {
	private ClearEditText passwordInput;
	private Button submitButton;
	private String phone;
	private String code;
	/**
	 * Read from the extras; 1 relabels the button as finish, and setPassword is sent only in that
	 * case.
	 */
	private int fromBind;
	View parentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_set_password);

		setTitleInfo(R.string.account_seize);

		findViewById(R.id.left_btn).setOnClickListener(this);
		// Anchor for every Snackbar this screen shows.
		parentView = findViewById(R.id.relativelayout_parent);

		TAG = SettingSetPasswordActivity.class.getName();

		passwordInput = (ClearEditText) findViewById(R.id.et_pwd);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);

		if (null != getIntent()) {
			phone = getIntent().getStringExtra("phone");
			code = getIntent().getStringExtra("code");
			// Defaults to the field's current value, 0, when the extra is missing.
			fromBind = getIntent().getIntExtra("from_bind", fromBind);
			if (fromBind == 1) {
				submitButton.setText(getResources().getString(R.string.finish));
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();

			break;
		case R.id.btn_submit:

			requestPermissionAndSubmit();

			break;
		case R.id.reg_agree_info:
			// Opens the user protocol page, passing the title and URL under the keys spelled
			// "extral_title" and "extral_web_url".
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extral_title", getString(R.string.user_protocol));
			intent.putExtra("extral_web_url",
					"http://www.appsite.example/m/protocol");
			startActivity(intent);
			break;
		}
	}

	private void submitPassword() {
		String password = passwordInput.getText().toString().trim();

		boolean isOk = true;
		// Length is checked first, so an empty entry gets the minimum-length message.
		if (password.length() < 6) {
			showToast(getResources().getString(R.string.pwd_at_least));
			isOk = false;
		} else if (!validateNotEmpty(password, getResources().getString(
				R.string.pwd))) {
			isOk = false;
		}

		if (isOk) {
			httpClient = new SubmitPasswordResponseHandler(this);
			JSONObject params = new JSONObject();
			try {
				params.put("phone", phone);
				// The password is hashed twice, md5(md5(password)), before it is sent.
				params.put("password", Md5Utils.md5(Md5Utils
						.md5(password)));
				params.put("code", code);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (fromBind == 1) {
				ApiRequests.setPassword(this, httpClient, params);
			}
		}

	}

	/**
	 * Returns false for null or empty data and shows the item name followed by the no_empty text.
	 */
	private boolean validateNotEmpty(String data, String item) {
		if (TextUtils.isEmpty(data)) {
			String alertStrig = item + getString(R.string.no_empty);

			showToast(alertStrig);
			return false;
		}
		return true;
	}

	public void requestPermissionAndSubmit() {

		// submitPassword runs only when the permission is already held; otherwise it runs later
		// from onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

			requestReadPhoneStatePermission();

		} else {

			submitPassword();
		}

	}

	/**
	 * 动态申请权限
	 */
	private void requestReadPhoneStatePermission() {
		// True when the user has refused before; an indefinite Snackbar then waits for OK before
		// asking again.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_PHONE_STATE)) {
			// 如果用户之前拒绝过此次申请，提示用户开启权限

			Snackbar.make(parentView, R.string.request_permission,
					Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, new PermissionRationaleListener(this))
					.show();
		} else {
			// 申请权限
			ActivityCompat.requestPermissions(this,
					Constants.PHONE_STATE_PERMISSIONS,
					3);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// Codes 0, 1, 2 and 4 are ignored, 3 is the phone state request, and any other code goes
		// to the superclass.
		switch (requestCode) {
		case 0:
		case 1:
		case 2:
		case 4:
			break;
		case 3:

			// Received permission result for the phone state permission.
			// Check if the only required permission has been granted

			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 对于整个App来说这个deviceManager只需要new一次就可以了
				Snackbar.make(parentView, R.string.permissions_granted,
						Snackbar.LENGTH_SHORT).show();
				// The DeviceManager is created only once for the whole app; a later grant reuses
				// the existing one.
				if (LorvalioApplication.getApplication().getDeviceManager() == null) {
					LorvalioApplication.getApplication().setDeviceManager(
							new DeviceManager(this));
				}

				// The submit is retried as soon as the permission is granted, so the user need not
				// tap again; a refusal only shows a Snackbar.
				submitPassword();

			} else {
				// Permission request was denied.
				Snackbar.make(parentView, R.string.permissions_not_granted,
						Snackbar.LENGTH_SHORT).show();
			}

			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}

	}

	/**
	 * Answer to setting the password: the account is signed in with the answer's token and the
	 * screen closes.
	 */
	static class SubmitPasswordResponseHandler extends BaseHttpClient {
		/**
		 * Reads phone and passwordInput from the activity when the answer arrives.
		 */
		private final SettingSetPasswordActivity activity;

		SubmitPasswordResponseHandler(SettingSetPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			try {
				// optJSONObject yields null when "data" is absent, and the account is stored only
				// when a token is present.
				JSONObject data = new JSONObject(responseString).optJSONObject("data");
				if (data != null && data.has("token")) {
					// Stores the user_account_id, the phone, the trimmed password as typed (not
					// the hash), and the token.
					LorvalioApplication.getApplication().getAccountManager().setAccountEntity(
							data.optString("user_account_id"), activity.phone,
							activity.passwordInput.getText().toString().trim(), data.optString("token"));
				}
			} catch (JSONException e) {
				// A parse failure is only printed; the toast and finish below still run.
				e.printStackTrace();
			}
			activity.showToast(activity.getString(R.string.password_saved));
			activity.finish();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.showToast(responseString);
		}
	}

	/** OK on the permission rationale: asks for the phone state permission again. */
	static class PermissionRationaleListener implements OnClickListener {
		private final SettingSetPasswordActivity activity;

		PermissionRationaleListener(SettingSetPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Uses the same code, 3, so the result arrives in the case that submits.
			ActivityCompat.requestPermissions(activity, Constants.PHONE_STATE_PERMISSIONS, 3);
		}
	}
}
