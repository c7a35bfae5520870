/*
 * Shows one entry's comments with pull-to-refresh, loading on scroll and a box to post a new
 * comment. Pages of 15 are requested with the id of the last comment shown as the cursor.
 * CommentListRequestListener appends each page to the shared comments list, skips ids already
 * present and moves the cursor. CommentPostRequestListener puts a newly posted comment at the top.
 * Both listeners write straight into the activity's fields, which the adapter reads through the
 * same list.
 */
package com.lorvalio.ui.community;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalio.R;
import com.lorvalio.bean.LikeAndCommentBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.adapter.CommentListAdapter;
import com.lorvalio.ui.utils.ApiRequests;
import com.gc.materialdesign.views.ButtonRectangle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区评论列表
 */
public class CommunityCommentListActivity extends BaseActivity implements OnClickListener {
    ImageView backButton;
    TextView titleText;

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    CommentListAdapter adapter;
    String entryId;
    EditText inputEdit;
    ButtonRectangle commentButton;
    /**
     * Cursor for the next page. It is null before the first response and after a refresh.
     */
    String lastCommentId;
    int pageIndex;
    LinearLayoutManager layoutManager;
    /**
     * The adapter holds this same list, so changes show only after notifyDataSetChanged.
     */
    List<LikeAndCommentBean> comments = new ArrayList<LikeAndCommentBean>();
    boolean firstPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_commentlist);
        findViewById(R.id.imgbutton_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.textview_title);
        titleText.setText(getResources().getString(R.string.comment));

        inputEdit = (EditText) findViewById(R.id.edittext_input);
        commentButton = (ButtonRectangle) findViewById(R.id.button_comment);
        commentButton.setOnClickListener(this);
        entryId = getIntent().getStringExtra("entry_id");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh clears the list and the cursor, so the reload starts from the
                // newest comment.
                comments.clear();
                adapter.notifyDataSetChanged();
                lastCommentId = null;
                loadComments(entryId);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(CommunityCommentListActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new CommentListAdapter(
                CommunityCommentListActivity.this, comments);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Loads whenever the last item is on screen. For example, 15 items with 8 visible starting
        // at position 7 give 8 + 7 >= 15. This can fire on many scroll events at the bottom, and
        // comments already shown are skipped by the listener.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = layoutManager.getChildCount();
                int lastPosition = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (visibleItemCount + firstVisibleItem >= lastPosition) {
                    pageIndex += 1;
                    loadComments(entryId);
                }
            }
        });

        loadComments(entryId);
        findViewById(R.id.button_comment).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbutton_back:
                closePage();
                break;
            case R.id.button_comment:
                submitComment();
                break;
        }
    }

    public void closePage() {
        this.finish();
    }

    /**
     * The body carries entry_id, last_entry_comment_id and a count of "15". The cursor is empty
     * when firstPage is set, and otherwise holds lastCommentId.
     */
    private void loadComments(String entryIds) {
        CommentListRequestListener listener = new CommentListRequestListener(this);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("entry_id", entryIds);
            if (firstPage) {
                jObject.put("last_entry_comment_id", "");
            } else {
                String lastTime = lastCommentId;
                jObject.put("last_entry_comment_id", lastTime);
            }

            jObject.put("count", "15");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getCommentList(this, listener, jObject);
    }

    /**
     * Posts a top-level comment: the reply ids and location fields are sent empty.
     */
    private void postComment(String id, String content) {
        CommentPostRequestListener listener = new CommentPostRequestListener(this, id);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("entry_id", id);
            jObject.put("content", content);
            jObject.put("reply_entry_comment_id", "");
            jObject.put("reply_user_account_id", "");
            jObject.put("longitude", "");
            jObject.put("latitude", "");
            jObject.put("place", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.addComment(this, listener, jObject);
    }

    public void submitComment() {
        String content = inputEdit.getText().toString();
        // Any non-empty text is posted, including text made only of spaces. Empty text shows a
        // toast instead.
        if (content.length() > 0) {
            postComment(entryId, content);
        } else {
            showToast(getResources().getString(R.string.no_finish_content));

        }
    }

    /**
     * A page of comments: added below the ones shown (a comment already shown is skipped), and
     * the cursor moves to the last comment shown.
     */
    static class CommentListRequestListener extends BaseHttpClient {
        private final CommunityCommentListActivity activity;

        CommentListRequestListener(CommunityCommentListActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // Compares each incoming comment by id against every comment shown. A shown comment
            // with a null id never counts as a match.
            List<LikeAndCommentBean> page = CmntJson.list(responseString, LikeAndCommentBean.class);
            for (LikeAndCommentBean comment : page) {
                boolean shown = false;
                for (LikeAndCommentBean old : activity.comments) {
                    if (old.getEntry_comment_id() != null && old.getEntry_comment_id().equals(comment.getEntry_comment_id())) {
                        shown = true;
                        break;
                    }
                }
                if (!shown) {
                    activity.comments.add(comment);
                }
            }
            if (!activity.comments.isEmpty()) {
                // The cursor is taken from the end of the list, not from the page. An empty page
                // therefore leaves it unchanged, and a post inserted at the top does not move it.
                activity.lastCommentId = activity.comments.get(activity.comments.size() - 1).getEntry_comment_id();
            }
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFinish() {
            // Stops the pull-to-refresh spinner.
            activity.refreshLayout.setRefreshing(false);
        }
    }

    /** Posted: the new comment goes to the top of the list and the field is emptied. */
    static class CommentPostRequestListener extends BaseHttpClient {
        private final CommunityCommentListActivity activity;
        private final String entryId;

        CommentPostRequestListener(CommunityCommentListActivity activity, String entryId) {
            this.activity = activity;
            this.entryId = entryId;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // Expects the response's data to hold a 'comment' object. If it is absent nothing is
            // added, but the field is still cleared and the success message shown.
            com.alibaba.fastjson.JSONObject comment = CmntJson.data(responseString).getJSONObject("comment");
            if (comment != null) {
                // Inserts the new comment at index 0, at the top, so the paging cursor at the end
                // of the list is not affected.
                activity.comments.add(0, comment.toJavaObject(LikeAndCommentBean.class));
                activity.adapter.notifyDataSetChanged();
            }
            activity.inputEdit.setText("");
            Toast.makeText(activity, activity.getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            // Shows the server's text, or the generic failure message when that text is empty.
            Toast.makeText(activity, TextUtils.isEmpty(responseString) ? activity.getString(R.string.comment_failed) : responseString, Toast.LENGTH_SHORT).show();
        }
    }
}
