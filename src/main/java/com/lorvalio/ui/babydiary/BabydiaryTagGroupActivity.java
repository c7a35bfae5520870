/*
 * Shows the photos filed under one diary tag in a paged pull-to-refresh list. onCreate reads the
 * tag id, photo count and name that BabydiaryTagFragment puts in the intent, shows the name and
 * count in the header, wires the list and requests page 1. loadNewData and loadMoreData build the
 * same request apart from the page index, and both include diary_tag_id. On success they parse the
 * nested payload into entities, refresh the adapter and post the load status to footerRefresher.
 * The left button closes the screen.
 */
package com.lorvalio.ui.babydiary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.BabydiaryTagImageAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.BabydiaryTagImageEntities;
import com.lorvalio.ui.model.BabydiaryTagImageEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某个标签下的照片列表
 *
 */
public class BabydiaryTagGroupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the loaded photo rows along with the page index and status used by loadMoreData. The
     * adapter shows the list returned by getEntity(), so notifyDataSetChanged after addList
     * displays the new rows.
     */
    private BabydiaryTagImageEntities entities = new BabydiaryTagImageEntities();
    private BabydiaryTagImageAdapter adapter;
    /**
     * Set only from the intent in onCreate. Both requests send it, so it must be set before
     * loadNewData runs.
     */
    private String diary_tag_id;
    private String count;
    private String name;
    private TextView tv_name;
    private TextView tv_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this call
        // precedes super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babydiary_tag_group);
        findViewById(R.id.left_btn).setOnClickListener(this);
        Intent in = getIntent();
        // Without an intent, the list, header and loading are never set up; only the layout and
        // the back button are active.
        if (in != null) {
            diary_tag_id = in.getStringExtra("diary_tag_id");
            count = in.getStringExtra("count");
            name = in.getStringExtra("name");

            tv_name = (TextView) findViewById(R.id.tv_name);
            tv_count = (TextView) findViewById(R.id.tv_count);
            // String concatenation turns a missing name or count extra into the text "null" rather
            // than failing.
            tv_name.setText("#" + name);
            tv_count.setText(count + "张照片");
            bmbListView = (BmbListView) findViewById(R.id.mylist);
            adapter = new BabydiaryTagImageAdapter(this, entities.getEntity());
            bmbListView.setAdapter(adapter);
            bmbListView.setOnLastItemVisibleListener(this);
            bmbListView.setOnRefreshListener(this);
            bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            bmbListView.setShowIndicator(false);
            footer = bmbListView.getFooterLoadingView();
            // The first page is requested only after diary_tag_id has been read, because the
            // request includes it.
            loadNewData();

        }
    }

    @Override
    protected void loadNewData() {
        // Each call replaces the inherited httpClient with a client carrying these callbacks.
        httpClient = new BaseHttpClient() {

            @Override
            public void onStart() {
                // The progress dialog is not shown once this activity is finishing.
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                // The refresh state ends first. Exceptions from dismissing the dialog are ignored,
                // so onFinish still returns normally.
                onFinishedRefresh();

                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {

                try {
                    // "data" holds a JSON string that is parsed again. If it is missing, the empty
                    // string makes new JSONObject throw, and the catch leaves the list and footer
                    // unchanged.
                    String data = new JSONObject(responseString).optString("data", "");
                    JSONObject json = new JSONObject(data);
                    ArrayList<BabydiaryTagImageEntry> tmpList = BabydiaryTagImageEntities.parseJson(json.optJSONArray("list"));
                    // A missing "pagecount" counts as 0 and a missing "pageindex" counts as 1.
                    // Unlike the tag fragment, a count of 0 sets no empty view here.
                    int pageCount = json.optInt("pagecount", 0);
                    int currentPageIndex = json.optInt("pageindex", 1);
                    entities.addList(tmpList, pageCount, currentPageIndex);

                    adapter.notifyDataSetChanged();
                    // The footer handler receives the status from entities as msg.what, the same
                    // value that gates loadMoreData.
                    Message msg = footerRefresher.obtainMessage();
                    int currentStat = entities.getCurrentStat();
                    msg.what = currentStat;
                    footerRefresher.sendMessage(msg);
                    onStartRefresh();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {

                // The server's response text is shown to the user unchanged.
                displayMsg(responseString);
            }

        };
        JSONObject json = new JSONObject();
        try {
            String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
                    .getChild_id();
            // Page 1 is requested with string values for index and size. Unlike the tag list
            // request, no platform field is sent.
            json.put("pageindex", "1");
            json.put("pagesize", "10");
            json.put("user_child_id", user_child_id);
            json.put("diary_tag_id", diary_tag_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.D21_requestDiaryTagImageList(this, httpClient, json);
    }

    @Override
    protected void loadMoreData() {

        // Status CURRENT_STAT_FULL from entities blocks more page requests. This is the same status the footer
        // handler receives.
        if (entities.getCurrentStat() != CURRENT_STAT_FULL) {
            httpClient = new BaseHttpClient() {

                @Override
                public void onStart() {
                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onFinish() {
                    onFinishedRefresh();

                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess(int statusCode, String responseString) {

                    try {
                        String data = new JSONObject(responseString).optString("data", "");
                        JSONObject json = new JSONObject(data);
                        ArrayList<BabydiaryTagImageEntry> tmpList = BabydiaryTagImageEntities.parseJson(json
                                .optJSONArray("list"));
                        int pageCount = json.optInt("pagecount", 0);
                        int currentPageIndex = json.optInt("pageindex", 1);
                        entities.addList(tmpList, pageCount, currentPageIndex);
                        adapter.notifyDataSetChanged();
                        Message msg = footerRefresher.obtainMessage();
                        int currentStat = entities.getCurrentStat();
                        msg.what = currentStat;
                        footerRefresher.sendMessage(msg);
                        onStartRefresh();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {

                    displayMsg(responseString);
                }

            };
            JSONObject json = new JSONObject();
            try {
                String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
                        .getChild_id();
                // Example: after page 2 is stored, the next request asks for page 3, sent as an
                // int.
                int curent = entities.getCurrentPageIndex() + 1;
                json.put("pageindex", curent);
                json.put("pagesize", "10");
                json.put("user_child_id", user_child_id);
                json.put("diary_tag_id", diary_tag_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BmbHttpTools.D21_requestDiaryTagImageList(this, httpClient, json);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Closes this screen and returns to the screen that started it.
                finish();
                break;
            default:
                break;
        }

    }

}
