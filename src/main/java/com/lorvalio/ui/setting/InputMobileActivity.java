/*
 * Collects a mobile number, checks it and asks the server to send an SMS code, then opens the
 * confirm screen. Submit first checks READ_PHONE_STATE. If it is granted, validateMobile runs at
 * once. Otherwise the permission is requested with code 3, and onRequestPermissionsResult runs
 * validateMobile after a grant. An eleven-character number goes to requestSmsCode. Its
 * SmsCodeResponseHandler opens SettingConfirmSmsActivity on success with the number and the bind
 * and invite values received in onCreate, or toasts the server's text on failure.
 */
package com.lorvalio.ui.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.Constants;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.manager.DeviceManager;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.ClearEditText;
import com.lorvalio.httpclient.BaseHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class InputMobileActivity extends BaseActivity implements View.OnClickListener{
    RelativeLayout parentLayout;
    ClearEditText inputEdit;
    Button submitButton;
    private String phone;
    private String code;
    /**
     * 0 when the extra is absent; forwarded to the confirm screen together with the invite values.
     */
    private int fromBind;
    String inviteNum;
    String inviteUserAccountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = InputMobileActivity.class.getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_mobile);
        setTitleInfo(R.string.input_mobile);
        parentLayout = (RelativeLayout) findViewById(R.id.relativelayout_parent);
        inputEdit = (ClearEditText)findViewById(R.id.edittext_input);
        submitButton = (Button)findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        findViewById(R.id.left_btn).setOnClickListener(this);
        if(getIntent() != null){
            phone = getIntent().getStringExtra("phone");
            code = getIntent().getStringExtra("code");
            fromBind = getIntent().getIntExtra("from_bind", 0);
            inviteNum = getIntent().getStringExtra("invite_num");
            inviteUserAccountId = getIntent().getStringExtra("invite_user_account_id");
            // Prefilled with the invite number, which the user can replace before submitting.
            inputEdit.setText(inviteNum);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_submit:
                // Every submit goes through the permission check before any validation.
                checkPhoneStatePermission();
                break;
        }

    }

    /**
     * 手机发生权限变化验证手机号
     */
    private void validateMobile(){
        String inviterMobile = inputEdit.getText().toString().trim();
        // The trimmed length must be exactly 11. " 12345678901 " passes; "1234567890" has 10
        // characters, gets a toast, and no request is sent.
        int i = inviterMobile.trim().length();
        if(i != 11){
            showToast(getResources().getString(R.string.eleven_number));
        }else{
            // An 11-character string is never empty, so this check passes whenever it is reached.
            if(checkNotEmpty(inviterMobile, getResources().getString(R.string.mobile))){
                requestSmsCode();
            }
        }
    }
    /**
     * 非空验证
     */
    private boolean checkNotEmpty(String text, String name) {
        if (TextUtils.isEmpty(text)) {
            showToast(name + getString(R.string.no_empty));
            return false;
        }
        return true;
    }

    /**
     * 发送验证码
     */
    private void requestSmsCode() {
        // A new handler per request, holding this activity so the reply can start the next screen.
        httpClient = new SmsCodeResponseHandler(this);
        JSONObject jo = new JSONObject();
        try {
            // The number is read from the field again and trimmed, rather than reused from
            // validateMobile.
            jo.put("phone", inputEdit.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.sendSmsCode(this, httpClient, jo);
    }

    public void checkPhoneStatePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
        } else {
            validateMobile();
        }
    }

    private void requestPhonePermission() {
        // Provide an additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        // For example if the user has previously denied the permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE)) {
            // The indefinite snackbar waits for OK, and only that tap sends the permission
            // request.
            Snackbar.make(parentLayout, R.string.request_permission,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 3 ties this request to the matching case in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(InputMobileActivity.this,
                            Constants.PHONE_STATE_PERMISSIONS, 3);
                }
            }).show();
        } else {
            // Phone state permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, Constants.PHONE_STATE_PERMISSIONS, 3);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 0, 1, 2 and 4 are consumed without action; only other codes reach the base class.
        switch (requestCode) {
            case 0:
                break;
            case 1:


                break;
            case 2:

                break;
            case 3:
                // Check if the only required permission has been granted
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(parentLayout, R.string.permissions_granted,
                            Snackbar.LENGTH_SHORT).show();
                    // Sets the application-wide DeviceManager only when none exists yet, so an
                    // earlier one is kept.
                    if(LorvalioApplication.getApplication().getDeviceManager() == null){
                        LorvalioApplication.getApplication().setDeviceManager(new DeviceManager(InputMobileActivity.this));
                    }
                    // After a grant the flow continues into validation without another tap on
                    // submit.
                    validateMobile();
                } else {
                    // An empty grantResults, as for a cancelled request, also lands in this
                    // branch.
                    Snackbar.make(parentLayout, R.string.permissions_not_granted,
                            Snackbar.LENGTH_SHORT).show();
                }

                break;
            case 4:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Answer to the SMS code request: the code is typed on the confirm screen, which takes the
     * values this screen was given along.
     */
    static class SmsCodeResponseHandler extends BaseHttpClient {
        /**
         * The reply uses this activity's input field, its extras and its startActivity.
         */
        private final InputMobileActivity activity;

        SmsCodeResponseHandler(InputMobileActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            Intent intent = new Intent(activity, SettingConfirmSmsActivity.class);
            // The number is read from the field when the reply arrives, so an edit made while
            // waiting is what gets sent on.
            intent.putExtra("phone", activity.inputEdit.getText().toString().trim());
            intent.putExtra("from_bind", activity.fromBind);
            intent.putExtra("invite_num", activity.inviteNum);
            intent.putExtra("invite_user_account_id", activity.inviteUserAccountId);
            // This screen is not finished and stays under the confirm screen.
            activity.startActivity(intent);
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            // The raw response text is shown as the message.
            activity.showToast(responseString);
        }
    }
}
