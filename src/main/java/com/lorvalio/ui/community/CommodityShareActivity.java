/*
 * Lists the posts of one courtyard (category "1") in a RecyclerView with swipe-to-refresh and
 * scroll-triggered paging. The top button publishes a post or joins the courtyard, depending on
 * the isJoin extra. Every load goes through loadPosts, which uses lastEntryId as its cursor: an
 * empty cursor replaces postList, and any other cursor appends to it. Swipe refresh and
 * RefreshReceiver clear the cursor first. A reload-layout tap, the adapter's click listener and a
 * scroll near the end continue from the cursor instead. The adapter's load status
 * (PULLUP_LOAD_MORE, LOADING, NO_MORE) gates scroll loads, and every response resets it.
 */
package com.lorvalio.ui.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvalio.R;
import com.lorvalio.bean.PostBean;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.adapter.CommodityShareAdapter;
import com.lorvalio.ui.community.widgets.DividerItemDecoration;
import com.lorvalio.ui.utils.ApiRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityShareActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    TextView titleText;
    Button publishButton;
    TextView emptyText;
    RelativeLayout reloadLayout;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    CommodityShareAdapter adapter;
    int scrollPosition;
    LinearLayoutManager layoutManager;
    /**
     * Courtyard whose posts are listed; sent with each list query and join request, and passed on
     * to the publish page.
     */
    String courtyardId;
    /**
     * Defaults to true when the extra is absent. True makes the button open the publish page;
     * false makes it send a join request.
     */
    boolean isJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_share);
        findViewById(R.id.imgbutton_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.textview_title);
        publishButton = (Button) findViewById(R.id.button_publish);
        publishButton.setOnClickListener(this);
        courtyardId = getIntent().getStringExtra("courtyard_id");
        isJoin = getIntent().getBooleanExtra("isJoin", true);
        if (isJoin) {
            publishButton.setText(getResources().getString(R.string.publish_share_info));
        } else {
            publishButton.setText(getString(R.string.wanna_join_community));
        }

        titleText.setText(getResources().getString(R.string.commodity_exchange));

        reloadLayout = (RelativeLayout) findViewById(R.id.relativelayout_reload);
        reloadLayout.setOnClickListener(this);

        emptyText = (TextView) findViewById(R.id.textview_nodata);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Clearing the cursor makes the next response replace the list rather than append to it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastEntryId = "";
                loadPosts();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_listview);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, pageSize, getResources().getColor(R.color.black)));

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // loadPosts changes postList directly and only sets the adapter's load status afterwards.
        adapter = new CommodityShareAdapter(this, postList, pageSize);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        // A click reported through the adapter continues from the current cursor. Once 15
        // (countLimit) or more posts are listed, it also shows the reload layout.
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(postList.size() >=countLimit&&reloadLayout.getVisibility()!= View.VISIBLE){
                    reloadLayout.setVisibility(View.VISIBLE);
                }
                loadPosts();
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scroll loading needs at least one full page (20) listed and no load already in
                // progress. A status of LOADING or NO_MORE blocks it.
                boolean canLoad = postList.size() >=pageSize && adapter.getLoadStatus() == CommodityShareAdapter.PULLUP_LOAD_MORE;
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getLayoutManager() != null) {
                    int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // The next page is asked once the last visible item is past 70% of the item
                    // count and no page is loading. Example: with 30 items, from position 21 on.
                    if (canLoad && lastVisibleItem >= recyclerView.getAdapter().getItemCount() * 0.7) {
//                    findLastVisibleItemPosition 仅对当前可见附近的item有用
                        adapter.setLoadStatus(CommodityShareAdapter.LOADING);
                        loadPosts();
                    }
                    else if(canLoad && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == recyclerView.getAdapter().getItemCount()-1){
                        lastVisibleItem = 0;
                        lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                        View lastChildView = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
                        int lastChildBottom = lastChildView.getBottom();
                        // The list's bottom minus its bottom padding is the lowest point where a
                        // child still counts as fully shown.
                        int recyclerBottom = recyclerView.getBottom()-recyclerView.getPaddingBottom();
                        int lastPosition = layoutManager.getPosition(lastChildView);
                        if(lastChildBottom <= recyclerBottom  && lastPosition == layoutManager.getItemCount()-1){
                            adapter.setLoadStatus(CommodityShareAdapter.LOADING);
                            loadPosts();
                        }
                    }
                }
                // Once scrolling stops with more than 15 posts listed, the reload layout is shown
                // and stays visible until a response hides it.
                if(newState == RecyclerView.SCROLL_STATE_IDLE
                        && postList.size()>countLimit && reloadLayout.getVisibility()!= View.VISIBLE){
                    reloadLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The first load runs with a null cursor, which TextUtils.isEmpty treats as empty, so that
        // page replaces the list. The receiver is registered only once.
        loadPosts();
        if(refreshReceiver==null){
            refreshReceiver=new RefreshReceiver();
            // The detail page's notifyRefresh sends this action through the same
            // LocalBroadcastManager.
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,new IntentFilter("BROADCAST_RECEIVER_REFRESH_COMMODITY_LIST"));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so no reload runs after the page is
        // gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    RefreshReceiver refreshReceiver;
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh broadcast starts over from the first page.
            lastEntryId="";
            loadPosts();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbutton_back:
                goBack();
                break;
            case R.id.button_publish:
                // Both actions need isLoggedIn to pass; isJoin then chooses between publishing and
                // joining.
                if(isLoggedIn(this) ) {
                    if (isJoin) {
                        openPublish();
                    } else {
                        joinCourtyard();
                    }
                }
                break;
            case R.id.relativelayout_reload:
                loadPosts();
                break;
            default:
                break;
        }
    }

    private void joinCourtyard() {
        // On errorcode "0" the server's error_text is shown, and 350 ms later a local
        // join-courtyard broadcast is sent. Other codes show nothing.
        httpClient = new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                String errorcode = JSON.parseObject(result).getJSONObject("error_info").getString("errorcode");
                if (errorcode.equals("0")) {
                    com.alibaba.fastjson.JSONObject obj = JSON.parseObject(result);
                    showToast(obj.getString("error_text"));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(PublisherActivity.BROADCAST_RECEIVER_ACTION_JOIN_COURTYARD);
                            LocalBroadcastManager.getInstance(CommodityShareActivity.this).sendBroadcast(intent);
                        }
                    }, 350);

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(getString(R.string.no_internet));
                super.onFailure(error, content);
            }
        };
        // Only courtyard_id is sent; a failed put is printed and the request still goes out.
        JSONObject object = new JSONObject();
        try {
            object.put("courtyard_id", courtyardId);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        ApiRequests.joinCourtyard(this, httpClient, object);
    }

    public void goBack() {
        finish();
    }

    public void openPublish() {
        Intent intent = new Intent(CommodityShareActivity.this, CommoditySharePublishActivity.class);
        intent.putExtra("courtyard_id", courtyardId);
        startActivity(intent);
    }

    /**
     * The rows shown by the adapter; loadPosts is the only method in this class that changes it.
     */
    List<PostBean> postList = new ArrayList<>();
    /**
     * Used as a threshold for scroll paging and for reload-layout visibility. It is not sent,
     * because the request's count is empty.
     */
    int pageSize = 20;
    String lastEntryId;
    /**
     * Post count at which taps and idle scrolls bring up the reload layout.
     */
    int countLimit = 15;

    final void loadPosts() {
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                // This collapses the first visible item view to zero size, when one is laid out
                // already (an answer can come before the list's first layout).
                View firstView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
                if (firstView != null) firstView.layout(0,0,0,0);
                refreshLayout.setRefreshing(false);
                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(result);
                String errorcode = obj.getJSONObject("error_info").getString("errorcode");
                // This stays PULLUP_LOAD_MORE unless a later page comes back empty.
                int loadStatus = CommodityShareAdapter.PULLUP_LOAD_MORE;
                if (errorcode.equals("0")) {
                    CommunityList list = JSON.parseObject(result, CommunityList.class);
                    if (list.getList() != null && list.getList().size() > 0) {
                        // An empty cursor (first page or refresh) replaces the list, otherwise the
                        // page is appended; the cursor then moves to the page's last entry.
                        emptyText.setVisibility(View.GONE);
                        if(TextUtils.isEmpty(lastEntryId)) {
                            postList.clear();
                            postList.addAll(list.getList());
                        }else{
                            postList.addAll(list.getList());
                        }
                        // The cursor moves to the last entry of the page just received, for
                        // example from the id of post 20 to the id of post 40.
                        lastEntryId = list.getList().get(list.getList().size() - 1).getEntry_id();
                    } else if (TextUtils.isEmpty(lastEntryId)) {
                        // Only an empty first page clears the list; a later one leaves the rows.
                        adapter.clear();
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        loadStatus = CommodityShareAdapter.NO_MORE;
                    }
                    // The reload layout shows when the page is missing or short and rows exist.
                    // For example, a 12-post page with rows listed shows it, while a full 20-post
                    // page hides it.
                    if ((list.getList() == null || list.getList().size() < pageSize) && adapter.getItemCount() > 0){
                        reloadLayout.setVisibility(View.VISIBLE);
                    }else{
                        reloadLayout.setVisibility(View.GONE);
                    }
                }
                // The adapter is reset to PULLUP_LOAD_MORE after every response, whatever
                // errorcode it carried, so scroll loading can fire again; after an empty later
                // page it says there is no more until a refresh.
                adapter.setLoadStatus(loadStatus);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                refreshLayout.setRefreshing(false);
                emptyText.setText(getResources().getString(R.string.different_intenet_load_fail));
                emptyText.setVisibility(View.VISIBLE);
                showToast(getResources().getString(R.string.fail_get_data));
                super.onFailure(error, content);
                adapter.setLoadStatus(CommodityShareAdapter.PULLUP_LOAD_MORE);
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("courtyard_id", courtyardId);
            object.put("category", "1");
            object.put("mine_user_account_id", "");
            // Both a null and an empty cursor are sent as an empty last_entry_id.
            if(!TextUtils.isEmpty(lastEntryId)) {
                object.put("last_entry_id", lastEntryId);
            } else {
                object.put("last_entry_id", "");
            }
            object.put("count", "");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        ApiRequests.queryEntries(this, handler, object);
    }
}
