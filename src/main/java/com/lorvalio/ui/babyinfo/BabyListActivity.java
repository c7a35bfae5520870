/*
 * Shows the signed-in account's babies in a pull-to-refresh list, requested 10 per page. onCreate
 * wires the list and adapter, requests page 1 and listens for a local refresh broadcast that
 * requests page 1 again. Each request builds its own BaseHttpClient whose onSuccess parses the
 * page into the entities, notifies the adapter and posts the resulting load state to
 * footerRefresher. loadMoreData asks for the page after the current one unless the entities report
 * CURRENT_STAT_FULL. Tapping the add button or a row opens EditBabyInfoActivity, a row passing its
 * BabyBean.
 */
package com.lorvalio.ui.babyinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.BabyBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.BabyListAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.BabyInfoEntities;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyListActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener{

    private TextView right_btn;
    private BabyListAdapter adapter;
    private BabyListReceiver babyListReceiver;

    /**
     * Single store for every page received; both loaders hand it their parsed rows and paging
     * numbers and read back its load state.
     */
    private BabyInfoEntities entities = new BabyInfoEntities();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_list);
        setTitleInfo(R.string.title_activity_baby_list);
        findViewById(R.id.left_btn).setOnClickListener(this);
        right_btn = (TextView) findViewById(R.id.right_btn);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setText(getResources().getString(R.string.add));
        right_btn.setTextColor(getResources().getColor(R.color.default_green));
        right_btn.setOnClickListener(this);

        bmbListView = (BmbListView) findViewById(R.id.mylist);
        adapter = new BabyListAdapter(this, entities.getEntity());
        bmbListView.setAdapter(adapter);
        bmbListView.setOnItemClickListener(this);
        bmbListView.setOnLastItemVisibleListener(this);
        bmbListView.setOnRefreshListener(this);
        // PULL_FROM_START enables the refresh gesture only at the top of the list, not at its end.
        bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        bmbListView.setShowIndicator(false);
        footer = bmbListView.getFooterLoadingView();

        loadNewData();

        // The receiver is kept in a field so it can be unregistered in onDestroy; each broadcast
        // reloads page 1.
        babyListReceiver = new BabyListReceiver();
        // A LocalBroadcastManager receiver only hears broadcasts sent through the same manager
        // within this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(babyListReceiver, new IntentFilter("BROADCAST_RECEIVER_BABY_REFRESH"));
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops broadcasts from calling loadNewData once the activity is gone;
        // clearing the field makes a repeat pass skip it.
        if (babyListReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(babyListReceiver);
            babyListReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                // Opens EditBabyInfoActivity with no "bean" extra, unlike a row tap, which passes
                // the chosen baby.
                startActivity(BabyListActivity.this, EditBabyInfoActivity.class);
                break;
            default:
                break;
        }
    }

    class BabyListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadNewData();
        }
    }

    @Override
    protected void loadNewData() {
        // Each call replaces the inherited httpClient field, so the field always refers to the
        // most recent request.
        httpClient = new BaseHttpClient() {
            @Override
            public void onStart() {
                // Skipped when the activity is finishing, whose window may already be going away.
                if(!BabyListActivity.this.isFinishing()&&
                        BabyListActivity.this.progressDialog!=null){
                    BabyListActivity.this.progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                // onFinishedRefresh runs before the dialog is dismissed, and any exception from
                // dismiss is swallowed so onFinish still returns normally.
                onFinishedRefresh();
                try {
                    if(BabyListActivity.this.progressDialog!=null &&
                            BabyListActivity.this.progressDialog.isShowing()){
                        BabyListActivity.this.progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {

                try {
                    // The "data" field holds the page as a JSON string, not a nested object. When
                    // it is missing, the empty default makes the next line throw JSONException,
                    // which is caught below and leaves the list and footer unchanged.
                    String data = new JSONObject(responseString).optString("data", "");
                    JSONObject json = new JSONObject(data);
                    ArrayList<BabyBean> tmpList = BabyInfoEntities.parseJson(json
                            .optJSONArray("list"));
                    // Missing paging fields fall back to a page count of 0 and a page index of 1.
                    int pageCount = json.optInt("pagecount", 0);
                    int currentPageIndex = json.optInt("pageindex", 1);
                    entities.addList(tmpList, pageCount, currentPageIndex);
                    adapter.notifyDataSetChanged();

                    // The footer is updated by queuing a message on footerRefresher with the load
                    // state as what, not directly from this callback.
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
                // The response body itself is shown to the user as the error message.
                displayMsg(responseString);
            }
        };
        JSONObject json = new JSONObject();
        try {
            String user_account_id = LorvalioApplication.getApplication().getAccountManager()
                    .getAccountEntity().getUser_account_id();
            // Page numbers start at 1. This path sends the index and size as strings, while
            // loadMoreData sends the index as an int.
            json.put("pageindex", "1");
            json.put("pagesize", "10");
            json.put("user_account_id", user_account_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If building the JSON failed, the request still goes out with whichever keys were put
        // before the exception.
        BmbHttpTools.A8_requestChildren(this, httpClient, json);
    }


    @Override
    protected void loadMoreData() {
        // CURRENT_STAT_FULL: no more pages to load
        if (entities.getCurrentStat() == CURRENT_STAT_FULL) {
            return;
        } else {
            // Apart from the page it requests, this client behaves like the one in loadNewData.
            httpClient = new BaseHttpClient() {

                @Override
                public void onStart() {
                    if(!BabyListActivity.this.isFinishing()&&
                            BabyListActivity.this.progressDialog!=null){
                        BabyListActivity.this.progressDialog.show();
                    }
                }

                @Override
                public void onFinish() {
                    onFinishedRefresh();
                    try {
                        if(BabyListActivity.this.progressDialog!=null&&
                                BabyListActivity.this.progressDialog.isShowing()){
                            BabyListActivity.this.progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess(int statusCode, String responseString) {

                    try {
                        String data = new JSONObject(responseString).optString("data", "");
                        JSONObject json = new JSONObject(data);
                        ArrayList<BabyBean> tmpList = BabyInfoEntities.parseJson(json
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
                String user_account_id = LorvalioApplication.getApplication().getAccountManager()
                        .getAccountEntity().getUser_account_id();
                // One past the stored index: with page 2 held, this asks for page 3.
                int curent = entities.getCurrentPageIndex()+1;
                json.put("pageindex", curent);
                json.put("pagesize", "10");
                json.put("user_account_id",  user_account_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            BmbHttpTools.A8_requestChildren(this, httpClient, json);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, cast to int, is used as the adapter index rather than position. The BabyBean
        // goes to EditBabyInfoActivity as the "bean" extra.
        int p = (int) id;
        BabyBean bean = (BabyBean) adapter.getItem(p);
        Intent intent = new Intent(this, EditBabyInfoActivity.class);
        intent.putExtra("bean", bean);
        startActivity(intent);
    }
}
