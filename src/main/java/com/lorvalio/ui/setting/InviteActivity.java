/*
 * Sends an invitation to a mobile number together with a relation value. The number can be typed
 * or picked from contacts. A pick returns through onActivityResult with request code 1, and
 * getPhoneFromContact puts the contact's mobile-type number into the field. The send button runs
 * checkAndSubmit, which shows a dialog unless the trimmed number has eleven characters.
 * submitInvite then posts phone and relation with InviteResponseHandler. The handler toasts and
 * closes the screen on success, or shows the server text on failure.
 */
package com.lorvalio.ui.setting;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.ClearEditText;
import com.lorvalio.httpclient.BaseHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout parentLayout;
    ClearEditText inputEdit;
    TextView descText;
    TextView sendButton;
    ImageButton contactButton;
    /**
     * From the launching intent, default 1; sent unchanged as the relation field.
     */
    int relation;
    /**
     * Optional number used to prefill the field.
     */
    String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = InviteActivity.class.getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setTitleInfo(R.string.input_mobile);
        parentLayout = (RelativeLayout) findViewById(R.id.relativelayout_parent);
        descText = (TextView) findViewById(R.id.textview_desc);
        // The description places the child name from the account manager between two string
        // resources, so child info must exist when the screen is created.
        descText.setText(getResources().getString(R.string.invite_desc_pre) +
                LorvalioApplication.getApplication().getAccountManager().getChildInfo().getName() +
                getResources().getString(R.string.invite_desc_behind));
        // The title bar's right button is reused as the send button.
        sendButton = (TextView) findViewById(R.id.right_btn);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(getResources().getString(R.string.send));
        sendButton.setOnClickListener(this);
        inputEdit = (ClearEditText) findViewById(R.id.edittext_input);
        if (getIntent() != null) {
            relation = getIntent().getIntExtra("relation", 1);
            mobile = getIntent().getStringExtra("mobile");
        }
        inputEdit.setText(mobile);
        inputEdit.requestFocus();
        findViewById(R.id.left_btn).setOnClickListener(this);
        contactButton = (ImageButton) findViewById(R.id.imagebutton_contact);
        contactButton.setOnClickListener(this);

    }

    private void checkAndSubmit() {
        String inviteMobile = inputEdit.getText().toString().trim();
        int i = inviteMobile.trim().length();
        // "1234567890" (10 characters) gets the dialog and is not sent. Only exactly 11 trimmed
        // characters go further.
        if (i != 11) {
            createSimpleOkDialog(R.string.confirm, new MobileLengthDialogListener(this), getResources().getString(R.string.eleven_number)).show();
        } else {
            // Never false here, since 11 characters are not empty.
            if (checkNotEmpty(inviteMobile, getResources().getString(R.string.mobile))) {
                submitInvite();
            }
        }
    }

    /**
     * 非空验证
     */
    private boolean checkNotEmpty(String text, String name) {
        if (TextUtils.isEmpty(text)) {
            // Shown as a dialog whose OK returns focus to the field.
            createSimpleOkDialog(R.string.confirm, new EmptyMobileDialogListener(this), getResources().getString(R.string.no_empty)).show();
            return false;
        }
        return true;
    }

    /**
     * 填写邀请信息请求
     */
    private void submitInvite() {
        httpClient = new InviteResponseHandler(this);
        JSONObject jo = new JSONObject();
        try {
            // Read again from the field and trimmed at send time.
            jo.put("phone", inputEdit.getText().toString().trim());
            //关系
            jo.put("relation", relation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.sendInvite(this, httpClient, jo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                checkAndSubmit();
                break;
            case R.id.imagebutton_contact:
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 1 matches the case handled in onActivityResult.
                startActivityForResult(intent, 1);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A cancelled pick returns another result code and leaves the field as it was.
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    // managedQuery lets the activity manage this cursor's lifecycle, so it is not
                    // closed here.
                    Cursor cursor = managedQuery(contactData, null, null, null, null);//创建cursor
                    // The picked URI names one contact, so its first row is that contact.
                    cursor.moveToFirst();//处理cursor对象
                    // Replaces the field with the result, which is an empty string when the
                    // contact has no mobile-type number.
                    String number = getPhoneFromContact(cursor);
                    inputEdit.setText(number);
                }
                break;
        }
    }

    private String getPhoneFromContact(Cursor cursor) {
        String num = "";
        // Phone rows are queried only when the contact reports at least one number. Otherwise the
        // empty string is returned.
        int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        if (hasPhone > 0) {
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Selects this contact's phone rows by its contact id.
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + "=?", new String[]{contactId}, null);
            if (phones.moveToFirst()) {
                String phoneNumberStr = "";//电话号码
                // Walks every phone row of the contact from first to last.
                for (; !phones.isAfterLast(); phones.moveToNext()) {
                    int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phones.getInt(typeindex);
                    String phoneNumber = phones.getString(index);
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // keeps the last mobile-type number of the contact
                    switch (phone_type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            // Rows of other types, such as home or work, are skipped.
                            phoneNumberStr = phoneNumber;
                            break;
                    }
                }
                if (!phones.isClosed()) {
                    phones.close();
                }
                // Stays empty when rows exist but none has the mobile type.
                num = phoneNumberStr;
            }

        }
        return num;
    }

    /** OK on the wrong length message: back to the number to mend it. */
    static class MobileLengthDialogListener implements View.OnClickListener {
        private final InviteActivity activity;

        MobileLengthDialogListener(InviteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.inputEdit.requestFocus();
        }
    }

    /** OK on the empty number message: back to the number. */
    static class EmptyMobileDialogListener implements View.OnClickListener {
        private final InviteActivity activity;

        EmptyMobileDialogListener(InviteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.inputEdit.requestFocus();
        }
    }

    /** Answer to the invitation: told to the user, and the screen closes. */
    static class InviteResponseHandler extends BaseHttpClient {
        private final InviteActivity activity;

        InviteResponseHandler(InviteActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // Success shows a fixed message; the response body is not read.
            activity.showToast(activity.getString(R.string.invite_sent));
            // Closing returns to the previous screen.
            activity.finish();
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            // The raw response text becomes the message, and the screen stays open for another
            // try.
            activity.showToast(responseString);
        }
    }
}
