/*
 * Shows the current child's diary tags in a pull-to-refresh list that the server returns ten per
 * page. onCreateView wires the list and adapter, requests the first page, and registers a
 * broadcast receiver that reloads from page 1; onDestroyView unregisters that receiver.
 * loadNewData asks for page 1 and loadMoreData asks for the page after the one entities last
 * stored, unless entities reports CURRENT_STAT_FULL. Both success handlers parse the nested
 * payload into entities, refresh the adapter and post the load status to footerRefresher. Tapping
 * a tag opens BabydiaryTagGroupActivity, unless the tag's count is "0".
 */
package com.lorvalio.ui.babydiary;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.BabydiaryTagAdapter;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.model.BabydiaryTagEntities;
import com.lorvalio.ui.model.BabydiaryTagRowEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BabydiaryTagFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the loaded tag rows along with the page index and load status that loadMoreData reads.
     * The adapter is built on the list returned by getEntity(), so each addList followed by
     * notifyDataSetChanged shows the new rows.
     */
    private BabydiaryTagEntities entities = new BabydiaryTagEntities();
    private BabydiaryTagAdapter adapter;
    /**
     * Inflated once with no parent. It is handed to the list only when a first-page response
     * reports a page count of 0.
     */
    private View emptyView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_babydiary_tag, container, false);
        bmbListView = (BmbListView) view.findViewById(R.id.mylist);
        adapter = new BabydiaryTagAdapter(getActivity(), entities.getEntity());
        // Row taps reach rowItemClick through the adapter's own listener, which passes the tag id,
        // photo count and name as strings.
        adapter.setOnRowItemClickListener(new BabydiaryTagAdapter.OnRowItemClickListener() {
            @Override
            public void onClickListener(String diary_tag_id, String count, String name) {
                rowItemClick(diary_tag_id, count, name);
            }
        });
        bmbListView.setAdapter(adapter);
        bmbListView.setOnItemClickListener(this);
        bmbListView.setOnLastItemVisibleListener(this);
        bmbListView.setOnRefreshListener(this);
        bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        bmbListView.setShowIndicator(false);
        footer = bmbListView.getFooterLoadingView();

        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty_tag, null);

        // The first page is requested before the receiver is registered. After that, each
        // "babydiaryallfragment.refresh" broadcast also reloads page 1 through recevier.
        loadNewData();
        IntentFilter filter = new IntentFilter("babydiaryallfragment.refresh");
        // This registration is paired with unregisterReceiver in onDestroyView, so each created
        // view adds exactly one registration and removes it when the view is destroyed.
        getActivity().registerReceiver(recevier, filter);
        return view;
    }

    /**
     * Only a count of exactly "0" shows the prompt instead of opening the group screen. Any other
     * value, null included, starts BabydiaryTagGroupActivity with the three values as extras under
     * the keys that activity reads.
     */
    private void rowItemClick(String diary_tag_id, String count, String name) {
        if ("0".equals(count)) {
            displayMsg("这个标签里还没有照片哦，赶快去添加吧~~");
        } else {
            Intent intent = new Intent(getActivity(), BabydiaryTagGroupActivity.class);
            intent.putExtra("diary_tag_id", diary_tag_id);
            intent.putExtra("count", count);
            intent.putExtra("name", name);
            startActivity(intent);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Reloads from page 1 for each matching broadcast while the view exists.
     */
    private BroadcastReceiver recevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNewData();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must stay balanced with the registerReceiver call in onCreateView, because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(recevier);
    }

    @Override
    protected void loadNewData() {
        // Each call replaces the inherited httpClient with a new client carrying these callbacks.
        httpClient = new BaseHttpClient() {

            @Override
            public void onStart() {
                // The dialog is not shown once the host activity is finishing.
                if (!getActivity().isFinishing() && progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                // The pull-to-refresh state ends first. Any exception from dismissing the dialog
                // is swallowed, so the callback still completes.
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
                    // The payload sits under "data" as a JSON string that is parsed a second time.
                    // If "data" is missing, optString yields "" and new JSONObject throws, so the
                    // catch leaves entities, the adapter and the footer unchanged.
                    String data = new JSONObject(responseString).optString("data", "");
                    JSONObject json = new JSONObject(data);
                    ArrayList<BabydiaryTagRowEntry> tmpList = BabydiaryTagEntities.parseJson(json.optJSONArray("list"));
                    // A missing "pagecount" counts as 0 and a missing "pageindex" counts as 1.
                    int pageCount = json.optInt("pagecount", 0);
                    int currentPageIndex = json.optInt("pageindex", 1);
                    entities.addList(tmpList, pageCount, currentPageIndex);

                    // A page count of 0 means there are no tags, so the placeholder is attached as
                    // the list's empty view.
                    if (pageCount == 0) {
                        bmbListView.setEmptyView(emptyView);
                    }
                    adapter.notifyDataSetChanged();
                    // The footer handler receives the status from entities as msg.what. This is
                    // the same value loadMoreData compares with CURRENT_STAT_FULL.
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
            // The first-page request sends the page index and page size as strings, together with
            // the current account's child id and a platform value of "1".
            String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity()
                    .getChild_id();
            json.put("pageindex", "1");
            json.put("pagesize", "10");
            json.put("user_child_id", user_child_id);
            json.put("platform", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.D20_requestDiaryTagList(getActivity(), httpClient, json);
    }

    @Override
    protected void loadMoreData() {

        // Status CURRENT_STAT_FULL from entities stops any further page requests. The footer is driven by the
        // same status value.
        if (entities.getCurrentStat() != CURRENT_STAT_FULL) {
            httpClient = new BaseHttpClient() {

                @Override
                public void onStart() {
                    if (!getActivity().isFinishing() && progressDialog != null) {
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
                        ArrayList<BabydiaryTagRowEntry> tmpList = BabydiaryTagEntities.parseJson(json.optJSONArray("list"));
                        int pageCount = json.optInt("pagecount", 0);
                        int currentPageIndex = json.optInt("pageindex", 1);
                        // Unlike loadNewData, this handler never sets the empty view, so a page
                        // count of 0 here leaves the list as it is.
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
                // Example: if getCurrentPageIndex() returns 2, the request asks for page 3. The
                // index is sent as an int here, and this request carries no platform field.
                int curent = entities.getCurrentPageIndex() + 1;
                json.put("pageindex", curent);
                json.put("pagesize", "10");
                json.put("user_child_id", user_child_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BmbHttpTools.D20_requestDiaryTagList(getActivity(), httpClient, json);

        }
    }
}
