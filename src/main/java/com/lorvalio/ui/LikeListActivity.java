package com.lorvalio.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.LikeAndCommentBean;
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
    List<LikeAndCommentBean> likeList = new ArrayList<LikeAndCommentBean>();
    String entryId;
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
        // entry_id is read once here and reused for every page; a missing extra leaves it null,
        // and that null goes into the request body.
        entryId = getIntent().getStringExtra("entry_id");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new LikeListRefreshListener(this));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        // Passes VERTICAL to the layout manager before it is attached to the RecyclerView, so the
        // first layout already scrolls vertically.
        layoutManager.b(LinearLayoutManager.VERTICAL);
        // The adapter holds this same likeList instance, so later pages must be added to likeList
        // itself, not to a replacement list.
        adapter = new LikeListAdapter(this, likeList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new LikeListScrollListener(this));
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

    /**
     * Requests one page of ten likes. With an empty lastCreateTime the key is left out, which asks
     * for the first page; once it is set, the page starts after that time.
     */
    private void loadLikes(String entryId) {
        LikeListCallback callback = new LikeListCallback(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entry_id", entryId);
            if(!TextUtils.isEmpty(lastCreateTime)) {
                jsonObject.put("last_create_time", lastCreateTime);
            }
            jsonObject.put("count", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.requestLikeList(this, callback, jsonObject);
    }
}
