/*
 * Sets the account password as the last step after the SMS code. It posts the password with the
 * phone and code from the previous screen, plus the inviter id and invite code when present.
 * Submit first needs the phone-state permission, and then submitPassword validates and posts.
 * SetPasswordCallback stores the returned account, keeps any award on this activity, sends the
 * device's push client id and opens the main screen. goToMain passes the award on only when it has
 * text.
 */
package com.lorvalio.ui.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.Constants;
import com.lorvalio.bean.AwardBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseLandActivity;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.manager.DeviceManager;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.Md5Utils;
import com.lorvalio.ui.utils.WebViewActivity;
import com.lorvalio.ui.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseLandActivity implements View.OnClickListener {

	View parentView;
	private ClearEditText passwordInput;
	private Button submitButton;
	private String phone;
	private String code;
	private int fromBind;
	private String inviteUserAccountId;
	private String inviteCode;
	AwardBean award;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);


		setCenterTitle(R.string.title_activity_login);

		findViewById(R.id.left_btn).setOnClickListener(this);

		parentView = findViewById(R.id.relativelayout_parent);

		className = SetPasswordActivity.class.getName();
		passwordInput = (ClearEditText) findViewById(R.id.et_pwd);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		// When the from_bind extra is missing, fromBind keeps its default of 0 and the button
		// keeps its layout text.
		if (getIntent() != null) {
			phone = getIntent().getStringExtra("phone");
			code = getIntent().getStringExtra("code");
			fromBind = getIntent().getIntExtra("from_bind", fromBind);
			inviteUserAccountId = getIntent().getStringExtra("invite_user_account_id");
			inviteCode = getIntent().getStringExtra("invite_code");
			if(fromBind==1){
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
			case R.id.reg_agree_info:
				Intent intent = new Intent(SetPasswordActivity.this, WebViewActivity.class);
				intent.putExtra("extral_title", getString(R.string.user_protocol));
				intent.putExtra("extral_web_url", "http://www.honeyapp.example/m/protocol");
				startActivity(intent);
				break;
			case R.id.btn_submit:
				createLoadingDialog();
				break;
		}
	}

	/**
	 * Passwords are trimmed, then must have at least 6 characters. Example: "  abc12  " trims to 5
	 * characters and only gets the toast, while "abc123" passes and is posted.
	 */
	private void submitPassword() {
		String pwd = passwordInput.getText().toString().trim();

		if(pwd.length()<6){
			showToast(getResources().getString(R.string.pwd_at_least));
		}else if (checkNotEmpty(pwd, getResources().getString(R.string.pwd))) {
			SetPasswordCallback callback = new SetPasswordCallback(this,pwd);
			JSONObject postObject = new JSONObject();
			try {
				postObject.put("phone", phone);
				// The password is sent as md5 applied twice. The plain text is handed to
				// SetPasswordCallback, which gives it to the account manager.
				postObject.put("password", Md5Utils.md5(Md5Utils.md5(pwd)));
				postObject.put("code",code);
				// Inviter keys are added only when non-empty, so empty strings from the
				// registration screen's optString leave them out.
				if(!TextUtils.isEmpty(inviteUserAccountId)){
					postObject.put("invite_user_account_id",inviteUserAccountId);
				}
				if(!TextUtils.isEmpty(inviteCode)){
					postObject.put("accept_code", inviteCode);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
				// The reply arrives in SetPasswordCallback.
				ApiRequests.setPassword(this, callback, postObject);
		}
	}





	/**
	 * The award is attached only when its spea text is non-empty. After starting the main screen,
	 * this activity finishes and the stack manager removes every activity except
	 * MainInterfaceActivity.
	 */
	final void goToMain(){
		Intent i;
		if(award!=null&&!TextUtils.isEmpty(award.getSpea())){
			i = new Intent(this,MainInterfaceActivity.class);
			Bundle extra = new Bundle();
			extra.putSerializable("award",award);
			i.putExtras(extra);
		}else{
			i = new Intent(this,MainInterfaceActivity.class);
		}

		startActivity(i);
		finish();
		LorvalioApplication.getApplication().getStackManager().popAllActivityExceptOne(MainInterfaceActivity.class);
	}

	private boolean checkNotEmpty(String text,String itemName){
		boolean validate = true;
		if (TextUtils.isEmpty(text)) {
			showMessage(this, itemName + getString(R.string.no_empty));
			return false;
		}
		return validate;
	}

    /**
     * Reads the account id that SetPasswordCallback has just stored, so it must run after
     * setAccountEntity. It also relies on the application having a DeviceManager; this screen
     * creates one only in the permission-grant branch.
     */
    private void uploadDeviceInfo(final Context context) {
        DeviceInfoCallback callback = new DeviceInfoCallback(this);
        JSONObject postObject = new JSONObject();
        try {
			postObject.put("user_account_id",LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
            postObject.put("cid", LorvalioApplication.getApplication().getDeviceManager()
                    .getGtcliendid());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ApiRequests.uploadClientId(context, callback, postObject);
    }

	/**
	 * The same permission gate as the registration screen. submitPassword runs now if permission
	 * is already granted, or after the grant in onRequestPermissionsResult.
	 */
	public void createLoadingDialog() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Permission is missing and must be requested.
			requestPhonePermission();
		} else {
			// Has permission, do the phone related task you need to do.
			submitPassword();

		}
	}

	/**
	 * Both paths use request code 3, which onRequestPermissionsResult matches.
	 */
	private void requestPhonePermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
			// Provide an additional rationale to the user. This would happen if the user denied the
			// request previously, but didn't check the "Don't ask again" checkbox.
			Snackbar.make(parentView, R.string.request_permission,
					Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Request the permission
							ActivityCompat.requestPermissions(SetPasswordActivity.this, Constants.PERMISSIONS_PHONE_STATE,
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
					// Creates a DeviceManager only when the application has none, so
					// uploadDeviceInfo has one to read later.
					if (LorvalioApplication.getApplication().getDeviceManager()==null) {
						LorvalioApplication.getApplication().setDeviceManager(
								new DeviceManager(SetPasswordActivity.this));
					}
					// Continues the submit the user started, now that permission is granted.
					submitPassword();
				} else {
					// Permission request was denied.
					Snackbar.make(parentView, R.string.permissions_not_granted,
							Snackbar.LENGTH_SHORT)
							.show();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		}
	}


	/**
	 * Answer to setting the password: the account (new or existing) is signed in, the device's
	 * push id is sent and the main screen opens, with the invite award when there is one.
	 */
	static class SetPasswordCallback extends BaseHttpClient {
		private final SetPasswordActivity activity;
		private final String password;

		SetPasswordCallback(SetPasswordActivity activity, String password) {
			this.activity = activity;
			this.password = password;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			try {
				JSONObject data = new JSONObject(responseString).optJSONObject("data");
				// A body without a data object ends here silently: nothing is stored and the
				// screen stays open.
				if (data == null) {
					return;
				}
				// The account is stored with the plain password from the constructor and the token
				// from the reply. Missing keys become empty strings.
				LorvalioApplication.getApplication().getAccountManager().setAccountEntity(
						data.optString("user_account_id"), activity.phone, password, data.optString("token"));
				JSONObject award = data.optJSONObject("award");
				// award stays null when the reply has none, and goToMain then opens the main
				// screen without extras.
				if (award != null) {
					activity.award = new AwardBean();
					activity.award.setAlert(award.optString("alert"));
					activity.award.setSpea(award.optString("spea"));
				}
				// Order matters here. The account is stored first so uploadDeviceInfo can read its
				// id, and goToMain runs right after the upload call returns and finishes this
				// screen.
				activity.uploadDeviceInfo(activity);
				activity.goToMain();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			// Shows the response text, and the user stays on this screen to try again.
			activity.showToast(responseString);
		}
	}

	/** Answer to sending the push client id; nothing is shown either way. */
	static class DeviceInfoCallback extends BaseHttpClient {
		private final SetPasswordActivity activity;

		DeviceInfoCallback(SetPasswordActivity activity) {
			this.activity = activity;
		}
	}
}
