/*
 * Shows the inviter's mobile number prefilled from the launching intent. On submit it passes every
 * received extra on to the password-setting screen and closes. The phone, code, bind flag and
 * invite values are read once in onCreate and forwarded unchanged; the submit path does not read
 * the edited field. The READ_PHONE_STATE check, its rationale snackbar and the result callback for
 * request code 3 lead to validateMobile. validateMobile only warns when the typed number is not
 * eleven characters long.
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
import com.lorvalio.ui.login.SetPasswordActivity;
import com.lorvalio.ui.manager.DeviceManager;
import com.lorvalio.ui.widget.ClearEditText;

public class InputInviterMobileActivity extends BaseActivity implements View.OnClickListener{
    RelativeLayout parentLayout;
    ClearEditText inputEdit;
    Button submitButton;
    /**
     * Values from the launching intent, forwarded as they are to SetPasswordActivity. fromBind is
     * 0 when its extra is absent.
     */
    private String phone;
    private String code;
    private int fromBind;
    String inviteNum;
    String inviteUserAccountId;
    String inviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first so the tag is already set when super.onCreate runs.
        TAG = InputInviterMobileActivity.class.getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_mobile);
        setTitleInfo(R.string.input_invite_mobile);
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
            inviteCode = getIntent().getStringExtra("invite_code");
            // Prefills the field with the invite number. Typing changes only the field, not
            // inviteNum.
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
                // Sends inviteNum as received rather than the field's current text, then finishes
                // so Back does not return here.
                Intent intent = new Intent(this, SetPasswordActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("code", code);
                intent.putExtra("from_bind", fromBind);
                intent.putExtra("invite_num", inviteNum);
                intent.putExtra("invite_user_account_id", inviteUserAccountId);
                intent.putExtra("invite_code", inviteCode);
                startActivity(intent);
                finish();
                break;
        }

    }

    /**
     * 手机发生权限变化验证手机号
     */
    private void validateMobile(){
        String inviterMobile = inputEdit.getText().toString().trim();
        // Length is taken after trimming, so outer spaces are ignored but inner ones count. "123
        // 4567 8901" gives 13 and a warning; "12345678901" gives 11 and nothing happens.
        int i = inviterMobile.trim().length();
        if(i != 11){
            showToast(getResources().getString(R.string.eleven_number));
        }
    }
    /**
     * 非空验证
     */
    private boolean checkNotEmpty(String text, String name) {
        // TextUtils.isEmpty is true for null as well as for a zero-length string. The toast joins
        // the field name with the no-empty text.
        if (TextUtils.isEmpty(text)) {
            showToast(name + getString(R.string.no_empty));
            return false;
        }
        return true;
    }

    public void checkPhoneStatePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);

        // If the permission is granted, validation runs at once. Otherwise the permission is
        // requested and validation waits for onRequestPermissionsResult.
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
            // The indefinite snackbar stays until OK is tapped, and only that tap sends the
            // request.
            Snackbar.make(parentLayout, R.string.request_permission,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 3 is the case onRequestPermissionsResult handles for this
                    // permission.
                    ActivityCompat.requestPermissions(InputInviterMobileActivity.this,
                            Constants.PHONE_STATE_PERMISSIONS,
                            3);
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
                    // Creates the application-wide DeviceManager only when none exists yet, so an
                    // earlier instance is kept.
                    if(LorvalioApplication.getApplication().getDeviceManager() == null){
                        LorvalioApplication.getApplication().setDeviceManager(new DeviceManager(InputInviterMobileActivity.this));
                    }
                    // Validation resumes here after the grant.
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
}
