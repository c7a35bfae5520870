/*
 * Collects a phone number and an optional invite code, then asks the server to send an SMS code.
 * Submit first needs the phone-state permission, and once it is granted validateAndSubmit checks
 * the number. If an invite code was typed, the server checks it first and InviteCodeCheckCallback
 * then requests the SMS code; otherwise the SMS code is requested straight away.
 * PhoneSubmitCallback opens the confirm screen, passing the phone along with whatever inviter
 * fields the check stored on this activity.
 */
package com.lorvalio.ui.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.Constants;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseLandActivity;
import com.lorvalio.ui.manager.DeviceManager;
import com.lorvalio.ui.setting.SettingConfirmSmsActivity;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.WebViewActivity;
import com.lorvalio.ui.widget.ClearEditText;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseLandActivity implements View.OnClickListener {
	View parentView;
	ClearEditText phoneInput;
	ClearEditText inviteCodeInput;
	private Button submitButton;
	private TextView agreeInfoView;
	ImageView promptImage;
	/** The inviter the checked invite code names (empty without an invite code). */
	String inviteUserAccountId;
	/**
	 * Forwarded unchanged to the confirm screen. They are cleared when submitting without a code,
	 * so an earlier check's values are not reused.
	 */
	String inviteMobile;
	String inviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flags are set before setContentView.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_regist);

		setCenterTitle(R.string.title_activity_regist);
		findViewById(R.id.left_btn).setOnClickListener(this);

		parentView = findViewById(R.id.relativelayout_parent);

		className = RegistActivity.class.getName();
		phoneInput = (ClearEditText) findViewById(R.id.edittext_input);
		inviteCodeInput = (ClearEditText) findViewById(R.id.edittext_invite_code);
		inviteCodeInput.setOnTextChangeExtendListener(new ClearEditText.OnTextChangeExtendListener() {
			@Override
			public void onTextChange() {

			}
		});

		submitButton = (Button) findViewById(R.id.btn_submit);
		agreeInfoView = (TextView) findViewById(R.id.reg_agree_info);
        agreeInfoView.setOnClickListener(this);
		promptImage = (ImageView) findViewById(R.id.imageview_prompt);
		promptImage.setOnClickListener(this);

		submitButton.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.reg_agree_info:
				Intent intent = new Intent(RegistActivity.this, WebViewActivity.class);
				intent.putExtra("extral_title", getResources().getString(R.string.user_protocol));
				intent.putExtra("extral_web_url", "http://www.honeyapp.example/m/protocol");
				startActivity(intent);
				break;
			case R.id.btn_submit:
				// Goes through the permission check first. Validation runs only once
				// READ_PHONE_STATE is granted, either now or in onRequestPermissionsResult.
				createLoadingDialog();
				break;
			case R.id.imageview_prompt:
				// Shows the invite explanation with an empty confirm listener. The text view is
				// left-aligned and given extra line spacing before show.
				Dialog dialog = createSingleButtonNoTitleDialog(R.string.confirm, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}, getResources().getString(R.string.regist_invite_prompt));
				((TextView) dialog.findViewById(R.id.dialogText)).setGravity(Gravity.LEFT);
				((TextView) dialog.findViewById(R.id.dialogText)).setLineSpacing(2,1.2f);
				dialog.show();
				break;
		}
	}

	/**
	 * Stores the code before the request so PhoneSubmitCallback can forward it later. The reply
	 * arrives in InviteCodeCheckCallback.
	 */
	private void checkInviteCode(String code) {
		inviteCode = code;
		InviteCodeCheckCallback callback = new InviteCodeCheckCallback(this);
		JSONObject postObject = new JSONObject();
		try {
			postObject.put("code", code);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ApiRequests.checkInviteCode(this, callback, postObject);
	}


	/**
	 * Exactly one branch runs. A wrong length shows a dialog, a typed invite code goes to the
	 * server check, and otherwise the SMS code is requested directly. Example: " 13800138000 "
	 * trims to 11 characters and passes, but "138 0013 8000" keeps its inner spaces, is 13 long
	 * and fails.
	 */
	private void validateAndSubmit() {
		String phone = phoneInput.getText().toString().trim();
		String inviteCode = inviteCodeInput.getText().toString().trim();
		if (phone.trim().length() != 11) {
			createSingleButtonNoTitleDialog(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}, "您输入的手机号不正确！").show();
		}else if(!TextUtils.isEmpty(inviteCode)){
			checkInviteCode(inviteCode);
		}else if (checkNotEmpty(phone, getResources().getString(R.string.mobile))) {
			// The analytics event is logged only on this path, not when an invite code is checked
			// first.
			TCAgent.onEvent(this,"EVENT登录","Label注册");
			// Registering without a code clears the inviter fields and the stored code, so stale
			// values from an earlier check are not sent on.
			this.inviteCode = inviteUserAccountId = inviteMobile = null;
			requestSmsCode();
		}
	}

	/**
	 * Shows a message and returns false on null or empty text, and returns true otherwise.
	 */
	private boolean checkNotEmpty(String text,String itemName){
		boolean validate = true;
		if (TextUtils.isEmpty(text)) {
			showMessage(this, itemName + getString(R.string.no_empty));
			return false;
		}
		return validate;
	}

	/**
	 * Called both here and from InviteCodeCheckCallback. It reads the phone input at send time, so
	 * an edit made while the check is pending is what gets sent.
	 */
	final void requestSmsCode() {
		PhoneSubmitCallback callback = new PhoneSubmitCallback(this);
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phoneInput.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();

		}
		ApiRequests.requestSmsCode(this, callback, params);
	}

	public void createLoadingDialog() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Permission is missing and must be requested.
			requestPhonePermission();
		} else {
			// Has permission, do the phone related task you need to do.
			validateAndSubmit();

		}
	}

	private void requestPhonePermission() {
		// Both branches request with code 3, which onRequestPermissionsResult matches. The
		// rationale branch waits for the user to tap the Snackbar action.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
			// Provide an additional rationale to the user. This would happen if the user denied the
			// request previously, but didn't check the "Don't ask again" checkbox.
			Snackbar.make(parentView, R.string.request_permission,
					Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Request the permission
							ActivityCompat.requestPermissions(RegistActivity.this, Constants.PERMISSIONS_PHONE_STATE,
									3);
						}
					})
					.show();

		} else {
			// Phone state permission has not been granted yet. Request it directly.
			ActivityCompat.requestPermissions(this, Constants.PERMISSIONS_PHONE_STATE,
					3);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			// These request codes need no handling here.
			case 0:
			case 1:
			case 2:
			case 4:
				break;
			case 3: {
				// Request for phone state permission.
				if (grantResults.length == 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission has been granted.
					Snackbar.make(parentView, R.string.permissions_granted,
							Snackbar.LENGTH_SHORT)
							.show();
					// A DeviceManager is created here only after the grant, and only if the
					// application has none yet.
					if (LorvalioApplication.getApplication().getDeviceManager()==null) {
						LorvalioApplication.getApplication().setDeviceManager(
								new DeviceManager(RegistActivity.this));
					}
					// Resumes the submit the user started, so a single tap leads on to validation
					// once permission is granted.
					validateAndSubmit();
				} else {
					// Permission request was denied.
					Snackbar.make(parentView, R.string.permissions_not_granted,
							Snackbar.LENGTH_SHORT)
							.show();
				}
			}
			break;
			default:
				// Request codes not listed above go to the base class.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		}
	}

	/**
	 * Answer to the invite code check: keeps the inviter it names and goes on to the SMS code.
	 */
	static class InviteCodeCheckCallback extends BaseHttpClient {
		private final RegistActivity activity;

		InviteCodeCheckCallback(RegistActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// On success the SMS code is always requested, even when the body cannot be parsed or
			// names no inviter. In those cases the inviter fields keep whatever they held before.
			try {
				JSONObject data = new JSONObject(responseString).optJSONObject("data");
				// the inviter is data.invite (ValidationBean) or data itself
				JSONObject invite = data == null ? null : data.optJSONObject("invite");
				if (invite == null) {
					invite = data;
				}
				if (invite != null) {
					// optString returns an empty string, not null, for a missing key, so these can
					// end up empty rather than null.
					activity.inviteUserAccountId = invite.optString("user_account_id");
					activity.inviteMobile = invite.optString("phone");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			activity.requestSmsCode();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			// A failed check shows the response text, and no SMS code is requested.
			activity.showToast(responseString);
		}
	}

	/**
	 * Answer to the SMS code request: the code is typed on the confirm screen, which goes on to
	 * the inviter (when there is one) and the password.
	 */
	static class PhoneSubmitCallback extends BaseHttpClient {
		private final RegistActivity activity;

		PhoneSubmitCallback(RegistActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// The phone is read from the input again at this point.
			Intent intent = new Intent(activity, SettingConfirmSmsActivity.class);
			intent.putExtra("phone", activity.phoneInput.getText().toString().trim());
			// the password screen submits for from_bind 1 only
			intent.putExtra("from_bind", 1);
			// These are null when registering without an invite code, and the confirm screen then
			// receives null extras.
			intent.putExtra("invite_num", activity.inviteMobile);
			intent.putExtra("invite_user_account_id", activity.inviteUserAccountId);
			intent.putExtra("invite_code", activity.inviteCode);
			activity.startActivity(intent);
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			activity.showToast(responseString);
		}
	}
}
