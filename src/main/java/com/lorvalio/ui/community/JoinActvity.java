/*
 * Shows an activity's page in a WebView with a join button, and lets a logged-in user join. The
 * intent gives the page url, the ids sent with the join request and a join state, where 1 means
 * already joined and 4, the default, means not yet. updateJoinButton draws the button from that
 * state. A successful join request sets the state to 1, redraws the button and broadcasts a
 * refresh for the detail screen.
 */
package com.lorvalio.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.ApiRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinActvity extends BaseActivity implements View.OnClickListener {

    private String url;
    private String activityId;
    /**
     * 1 means joined and 4 means the user can join; any other value leaves the button as laid out.
     */
    private int joinState;
    private String courtyardId;
    WebView webView;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        setTitleInfo(R.string.title_activity_detail);
        findViewById(R.id.left_btn).setOnClickListener(this);
        if (getIntent() != null) {
            activityId = getIntent().getStringExtra("activity_id");
            courtyardId = getIntent().getStringExtra("courtyard_id");
            url = getIntent().getStringExtra("url");
            joinState = getIntent().getIntExtra("join", 4);

        }
        webView = (WebView) findViewById(R.id.webView);
        submitButton = (Button) findViewById(R.id.btn_submit);

        webView.loadUrl(url);
        updateJoinButton();

    }

    /**
     * State 1 only changes the text and background, so it doesn't remove a listener set earlier;
     * state 4 wires the click that submits the join.
     */
    private void updateJoinButton() {
        switch (joinState) {
            case 1:

                submitButton.setText("已参加");
                submitButton.setBackgroundResource(R.color.light_gray);

                break;
            case 4:
                submitButton.setText("我要参加");
                submitButton.setOnClickListener(this);

                break;
        }
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_submit:
                // Joining needs a login; when isLoggedIn returns false nothing is sent.
                if (isLoggedIn(JoinActvity.this)) {
                    submitJoin();
                }

                break;
        }
    }


    /**
     * The body carries activity_id and courtyard_id; either may be null if its extra was missing.
     */
    private void submitJoin() {
        httpClient = new JoinSubmitCallback(this);
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("activity_id", activityId);
            requestData.put("courtyard_id", courtyardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.joinActivity(this, httpClient, requestData);
    }

    /**
     * Joined the activity: the button turns to the joined state and the server's message shows;
     * a refusal (e.g. a missing field) shows the server's message and leaves the button as it was.
     */
    static class JoinSubmitCallback extends BaseHttpClient {
        private final JoinActvity activity;

        JoinSubmitCallback(JoinActvity activity) {
            this.activity = activity;
        }

        @Override
        protected void onStart() {
            // The progress dialog is only shown while the activity is still alive.
            if (!activity.isFinishing() && activity.progressDialog != null) {
                activity.progressDialog.show();
            }
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            activity.joinState = 1;
            // The listener is cleared first because updateJoinButton's joined state doesn't remove
            // it; otherwise a second tap could post again.
            activity.submitButton.setOnClickListener(null);
            activity.updateJoinButton();
            activity.displayMsg(activity.getString(R.string.join_activity_done));
            // Tells any listening detail screen to reload.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_DETAIL"));
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            activity.displayMsg(responseString);
        }

        @Override
        protected void onFinish() {
            // Any exception from dismissing, e.g. when the window is already gone, is swallowed so
            // that the callback can finish.
            try {
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }
}
