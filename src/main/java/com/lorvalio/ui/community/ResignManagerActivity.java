/*
 * Screen on which a courtyard manager resigns and hands the role to a member. The courtyard id and
 * name arrive as intent extras, and the name is shown in red inside the request text. Three rows
 * collect the new manager, that person's mobile number and a reason. The member row starts
 * MemberManageActivity for a result, while the other two rows open an EditDialog whose listener
 * writes the trimmed text into both the row and a field. Submitting checks the rows in order and,
 * once all three are filled, posts those fields with the courtyard id through
 * ApiRequests.postResign; ResignSubmitCallback handles the reply.
 */
package com.lorvalio.ui.community;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.UserBean;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.widgets.BeautifulIconItemView;
import com.lorvalio.ui.dialog.EditDialog;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.LoginUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辞去管家
 */
public class ResignManagerActivity extends BaseActivity implements View.OnClickListener{
    TextView titleView,rightButton,resignApplyView;
    ImageView headerImage;
    BeautifulIconItemView assignMemberItem, reasonItem,mobileItem;
    /**
     * Read from the intent in onCreate and sent as courtyard_id both to the member picker and in
     * the resignation body.
     */
    String courtyardId = "";
    /**
     * Account id of the member chosen in MemberManageActivity, set only in onActivityResult,
     * together with the member row's text.
     */
    String advisorAccountId = "";
    /**
     * advisorPhone and resignContent are written only by the dialog listeners and hold the trimmed
     * input that submitResign sends.
     */
    String advisorPhone = "";
    String resignContent = "";
    String courtyardName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resign_manager);

        courtyardId = getIntent().getStringExtra("courtyard_id");
        courtyardName = getIntent().getStringExtra("courtyard_name");

        /** header */
        findViewById(R.id.left_btn).setOnClickListener(this);
        rightButton = (TextView)findViewById(R.id.right_btn);
        rightButton.setText(getResources().getString(R.string.submit));
        rightButton.setOnClickListener(this);

        titleView = (TextView)findViewById(R.id.center_title);
        titleView.setText(getResources().getString(R.string.resign_mamager));

        resignApplyView = (TextView)findViewById(R.id.textview_resign_apply);
        String text = getResources().getString(R.string.apply_resign);
        courtyardName = getIntent().getStringExtra("courtyard_name");
        // The template takes the name through its placeholder; for example "Apply to resign from
        // %s" with "Oak" gives a string whose "Oak" starts at index 21, so the red span covers 21
        // to 24.
        String textFormat = String.format(text,courtyardName);
        SpannableStringBuilder style = new SpannableStringBuilder(textFormat);
        ForegroundColorSpan wspan = new ForegroundColorSpan(Color.RED);
        // indexOf finds the first occurrence, so if the template text happens to contain the name
        // before the placeholder, that earlier spot is the one colored.
        int cyIndex = textFormat.indexOf(courtyardName);
        style.setSpan(wspan,cyIndex,cyIndex + courtyardName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        resignApplyView.setText(style);

        assignMemberItem = (BeautifulIconItemView)findViewById(R.id.beautifuliconitemview_assign_to_member);
        assignMemberItem.setOnClickListener(this);
        reasonItem = (BeautifulIconItemView)findViewById(R.id.beautifuliconitemview_reason);
        reasonItem.setOnClickListener(this);
        mobileItem = (BeautifulIconItemView)findViewById(R.id.beautifuliconitemview_mobile);
        mobileItem.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a login flow starts again each time the screen comes back while
        // needLogin still says so.
        if(LoginUtils.needLogin(this)){
            LoginUtils.login(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                goBack();
                break;
            case R.id.right_btn:
                submitResign();
                break;
            case R.id.beautifuliconitemview_mobile:
                showMobileDialog();
                break;
            case R.id.beautifuliconitemview_assign_to_member:
                openMemberPicker();
                break;
            case R.id.beautifuliconitemview_reason:
                showReasonDialog();
                break;
        }
    }

    /**
     * 委派管家
     */
    public void openMemberPicker(){
        Intent memberIntent = new Intent(this, MemberManageActivity.class);
        // These extras tell MemberManageActivity how to behave; the request code 10000 below must
        // match the check in onActivityResult.
        memberIntent.putExtra("member_type",2);
        memberIntent.putExtra("courtyard_id",courtyardId);
        memberIntent.putExtra("isManager",true);
        memberIntent.putExtra("isResign",true);
        startActivityForResult(memberIntent,10000);
    }

    /**
     * 辞职原因
     */
    public void showReasonDialog(){
        EditDialog dialog = new EditDialog(this);
        dialog.setTitle(getResources().getString(R.string.reason));
        dialog.setHint(getResources().getString(R.string.reason));
        dialog.setContent(reasonItem.getContent());
        // The dialog caps the reason at 100 characters; the mobile dialog uses a cap of 11.
        dialog.setLetterMaxCount(100);
        dialog.setOnEditCallback(new ReasonInputListener(this, dialog));
        dialog.show();
    }

    /**
     * 手机号码
     */
    public void showMobileDialog(){
        EditDialog dialog = new EditDialog(this);
        dialog.setTitle(getResources().getString(R.string.plz_input_mobile));
        dialog.setHint(getResources().getString(R.string.member_mobile));
        dialog.setContent(mobileItem.getContent());
        dialog.setLetterMaxCount(11);
        // This keyboard type accepts any characters, so the 11-character cap is the only limit
        // this screen sets on the number.
        dialog.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setOnEditCallback(new MobileInputListener(this, dialog));
        dialog.show();
    }

    public void goBack(){
        finish();
    }

    public void submitResign(){
        // Checks run in row order and stop at the first empty row, so only that row's toast shows;
        // emptiness is judged on the rows' text, which the listeners and onActivityResult keep in
        // step with the fields sent below.
        if(TextUtils.isEmpty(assignMemberItem.getContent())){
            showToast(getResources().getString(R.string.assign_member));
        }else if(TextUtils.isEmpty(mobileItem.getContent())){
            showToast(getResources().getString(R.string.plz_input_mobile));
        }else if(TextUtils.isEmpty(reasonItem.getContent())){
            showToast(getResources().getString(R.string.resign_reason));
        }else{
            ResignSubmitCallback callback = new ResignSubmitCallback(ResignManagerActivity.this);
            JSONObject object = new JSONObject();
            try {
                object.put("courtyard_id",courtyardId);
                object.put("advise_user_account_id",advisorAccountId);
                object.put("advise_user_phone",advisorPhone);
                object.put("content",resignContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequests.postResign(this, callback, object);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the result code must be 10000; any other result, such as a
        // cancel, keeps the previous choice.
        if(10000 == requestCode && resultCode == 10000){
            //受邀成员列表点击返回
            Bundle b = data.getBundleExtra("bundle");
            // The picker returns the chosen UserBean serialized under "data" inside the "bundle"
            // extra.
            UserBean memberBean = (UserBean) b.getSerializable("data");
            advisorAccountId = memberBean.getUser_account_id();
            assignMemberItem.setContent(memberBean.getName());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The reason entered: shown in its row and sent with the resignation. */
    static class ReasonInputListener implements EditDialog.OnEditCallback {
        private final ResignManagerActivity activity;
        private final EditDialog dialog;

        ReasonInputListener(ResignManagerActivity activity, EditDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void callback(Dialog d, String name) {
            // Trimmed, so input made only of spaces leaves the row empty and submitResign refuses
            // to send.
            activity.resignContent = name.trim();
            activity.reasonItem.setContent(activity.resignContent);
        }

        @Override
        public void onCancel(Dialog d) {
        }
    }

    /** The new manager's mobile number entered: shown in its row and sent with the resignation. */
    static class MobileInputListener implements EditDialog.OnEditCallback {
        private final ResignManagerActivity activity;
        private final EditDialog dialog;

        MobileInputListener(ResignManagerActivity activity, EditDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void callback(Dialog d, String name) {
            // Trimmed the same way as the reason; the number is checked only by the dialog's
            // 11-character cap.
            activity.advisorPhone = name.trim();
            activity.mobileItem.setContent(activity.advisorPhone);
        }

        @Override
        public void onCancel(Dialog d) {
        }
    }

    /** Resigned: the server's message is shown, the courtyard screens are told and this closes. */
    static class ResignSubmitCallback extends CmntCallbacks.ReportCallback {
        private final ResignManagerActivity activity;

        ResignSubmitCallback(ResignManagerActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        void done(String responseString) {
            // Local to this app process: only receivers registered with LocalBroadcastManager for
            // this exact action string hear it.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_COMMUNITY_DETAILS"));
            activity.finish();
        }
    }
}
