/*
 * Shows the likes on one entry as a paged list that can be pulled to refresh. Every request goes
 * through loadLikes, which builds the body from entryId and the lastCreateTime cursor and passes a
 * new LikeListCallback to ApiRequests.requestLikeList. The callback decides when it is created
 * whether it carries the first page, so the cursor must already be set when loadLikes is called.
 * Refreshing clears the cursor, and scrolling to the end of a full page asks for the next one.
 * likeList is the same list the adapter shows, so it is changed in place and the adapter is then
 * notified.
 */
package com.lorvalio.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalio.R;
import com.lorvalio.bean.LikeAndCommentBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.adapter.LikeListAdapter;
import com.lorvalio.ui.utils.ApiRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeListActivity extends BaseActivity implements View.OnClickListener {
    ImageView moreImage;
    TextView titleText;
    TextView rightText;
    TextView noDataText;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    LikeListAdapter adapter;
    int currentPage;
    LinearLayoutManager layoutManager;
    /**
     * Shared with LikeListAdapter from onCreate on, so it must be cleared and refilled, never
     * replaced by a new list, or the adapter would keep showing the old one.
     */
    List<LikeAndCommentBean> likeList = new ArrayList<LikeAndCommentBean>();
    String entryId;
    /**
     * Paging cursor: empty means the next request is for the first page; after each successful
     * page it holds the create time of the last item in the list.
     */
    String lastCreateTime = "";
    ImageView backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_manage);
        findViewById(R.id.imgbutton_back).setOnClickListener(this);
        findViewById(R.id.imageview_more).setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.textview_title);
        titleText.setText(getResources().getString(R.string.like));
        noDataText = (TextView) findViewById(R.id.textview_nodata);
        // If the extra is missing this is null, and org.json's put with a null value removes the
        // key, so the request then goes out without entry_id.
        entryId = getIntent().getStringExtra("entry_id");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new LikeListRefreshListener(this));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        // Sets VERTICAL on the layout manager before it is attached to the RecyclerView, so the
        // first layout already scrolls vertically.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new LikeListAdapter(this, likeList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The callback installs a fresh listener on every first page, which resets its
        // once-per-size guard after a refresh.
        recyclerView.setOnScrollListener(new LikeListScrollListener(this));
        // The cursor is still empty here, so this first call loads the newest page.
        loadLikes(entryId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbutton_back:
                finishActivity();
                break;
            default:
                break;
        }
    }

    public void finishActivity() {
        finish();
    }

    private void loadLikes(String entryId) {
        LikeListCallback callback = new LikeListCallback(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entry_id", entryId);
            // The cursor is sent only after a page has arrived; leaving it out is what makes the
            // server answer with the newest likes.
            if(!TextUtils.isEmpty(lastCreateTime)) {
                jsonObject.put("last_create_time", lastCreateTime);
            }
            // The page size of ten is also hard-coded in LikeListScrollListener's size % 10 test,
            // so changing it here means changing it there too.
            jsonObject.put("count", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.requestLikeList(this, callback, jsonObject);
    }

    /** Pull to refresh: the likes are loaded again from the newest. */
    static class LikeListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        private final LikeListActivity activity;

        LikeListRefreshListener(LikeListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            // The cursor must be cleared before loadLikes, because LikeListCallback reads it in
            // its constructor to decide that this is a first page.
            activity.lastCreateTime = "";
            activity.loadLikes(activity.entryId);
        }
    }

    /** At the last row of a full page of ten the next page is asked for, once per list size. */
    static class LikeListScrollListener extends RecyclerView.OnScrollListener {
        private final LikeListActivity activity;
        /**
         * Starts at -1 so that no real list size matches it before the first request.
         */
        private int requestedAt = -1;

        LikeListScrollListener(LikeListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int size = activity.likeList.size();
            // Example: with 20 items and row 19 visible, the next page is requested and
            // requestedAt becomes 20, so further scrolling at 20 items sends nothing. A page of
            // ten more gives 30 and allows the next request. A short page, such as 25 items, fails
            // the % 10 test and paging stops.
            if (size > 0 && size % 10 == 0 && size != requestedAt
                    && activity.layoutManager.findLastVisibleItemPosition() >= size - 1) {
                requestedAt = size;
                activity.loadLikes(activity.entryId);
            }
        }
    }

    /**
     * A page of likes: the first page (no cursor sent) replaces the list, later pages are added;
     * the cursor moves to the oldest like shown.
     */
    static class LikeListCallback extends BaseHttpClient {
        private final LikeListActivity activity;
        private final boolean firstPage;

        LikeListCallback(LikeListActivity activity) {
            this.activity = activity;
            // Captured before the request is sent, so a later change to the cursor does not alter
            // how this response is merged.
            this.firstPage = TextUtils.isEmpty(activity.lastCreateTime);
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            List<LikeAndCommentBean> page = LikeListJson.parse(responseString);
            if (firstPage) {
                activity.likeList.clear();
                // A new listener has requestedAt at -1 again. Otherwise a refreshed list of ten,
                // after ten was already requested, would never page.
                activity.recyclerView.setOnScrollListener(new LikeListScrollListener(activity));
            }
            activity.likeList.addAll(page);
            if (!activity.likeList.isEmpty()) {
                // The next request sends this value as last_create_time, so later pages start
                // after the last item shown; an empty list keeps the old cursor.
                activity.lastCreateTime = activity.likeList.get(activity.likeList.size() - 1).getCreate_time();
            }
            activity.noDataText.setVisibility(activity.likeList.isEmpty() ? View.VISIBLE : View.GONE);
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            // Shows the failure text from the response as it is.
            Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFinish() {
            // Stops the pull-to-refresh spinner when the request is finished.
            activity.refreshLayout.setRefreshing(false);
        }
    }

    /** Reads the likes out of the like list answer ({"data":{"list":[...]}}). */
    static class LikeListJson {
        static List<LikeAndCommentBean> parse(String responseString) {
            try {
                // Any failure, such as text that is not JSON or a null response that makes
                // parseObject return null, is caught below and gives an empty page.
                com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSON.parseObject(responseString).getJSONObject("data");
                if (data != null && data.getJSONArray("list") != null) {
                    return data.getJSONArray("list").toJavaList(LikeAndCommentBean.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new ArrayList<LikeAndCommentBean>();
        }
    }
}
