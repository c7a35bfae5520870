/*
 * Lists the comments on one article page by page and lets a logged-in user post a new one.
 * onCreate reads the article id from the intent, wires up the list and the input, and loads the
 * first page. Each request stores a fresh callback in the shared httpClient field. Each page
 * callback adds its page to commentModel, keeps lastCommentId for the next request and refreshes
 * the adapter. A successful post reloads the first page and sends a local broadcast that
 * EssayHighlightDetailFragmentActivity listens for.
 */
package com.lorvalio.ui.essay_highlight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.account.AccountSettingActivity;
import com.lorvalio.ui.adapter.CommentAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.model.CommentListModel;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity implements View.OnClickListener {
    CommentAdapter adapter;
    CommentListModel commentModel = new CommentListModel();
    /**
     * Id of the last comment held by commentModel; it is copied after each page arrives and sent
     * as last_article_comment_id when asking for the next page.
     */
    String lastCommentId;
    /**
     * Read from the intent's articleId extra and sent with every list request and with every
     * posted comment.
     */
    String articleId;
    EditText commentInput;
    private ImageButton commentButton;
    private View emptyView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, so it comes
        // before super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        this.findViewById(R.id.left_btn).setOnClickListener(this);
        String name="";
        if (getIntent()!=null){
            articleId=getIntent().getStringExtra("articleId");
            name=getIntent().getStringExtra("articleName");
        }
        setTitleInfo(name);
        // bmbListView, footerLoadingView and httpClient are not declared here and come from
        // BaseActivity.
        bmbListView = (BmbListView) this.findViewById(R.id.mylist);
        commentInput=(EditText)findViewById(R.id.et_talk);
        commentInput.setOnClickListener(this);
        commentButton = (ImageButton)findViewById(R.id.iamgebutton_comment);
        commentButton.setOnClickListener(new CommentSendClickListener(this));
        // The adapter is created once over the model's comment list; the page callbacks then call
        // notifyDataSetChanged on it rather than making a new adapter.
        adapter = new CommentAdapter(this, commentModel.getComments());
        bmbListView.setAdapter(adapter);
        // The activity itself, through BaseActivity, serves as the end-of-list and refresh
        // listener.
        bmbListView.setOnLastItemVisibleListener(this);
        bmbListView.setOnRefreshListener(this);
        // Only pull-down refresh is enabled on the list.
        bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        bmbListView.setShowIndicator(false);
        // Inflated without a parent, and shown only once showEmptyView hands it to the list.
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_essay, null);
        footerLoadingView = bmbListView.getFooterLoadingView();

        //调用此方法加载第一页
        loadFirstPage();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focusability follows the login state on every resume. A logged-out tap on the input
        // raises no keyboard and goes through onClick to the login screen, and coming back logged
        // in makes the input typable.
        if (isLoggedIn()) {
            commentInput.setFocusable(true);
        } else {
            commentInput.setFocusable(false);
        }
    }

    /**
     * Reuses the single emptyView, setting its image and text, and makes a tap on the image reload
     * the first page.
     */
    private void showEmptyView(int image, int text) {
        ImageView iv = (ImageView) emptyView.findViewById(R.id.iv_notice);
        iv.setImageResource(image);
        iv.setOnClickListener(emptyClickListener);
        TextView tv = (TextView) emptyView.findViewById(R.id.tv_notice);
        tv.setText(getResources().getString(text));
        bmbListView.setEmptyView(emptyView);
    }

    private View.OnClickListener emptyClickListener = new EmptyViewClickListener(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.et_talk:
                // Three cases: a user who is not logged in goes to login, a logged-in user without
                // a name is asked to complete the profile, and anyone else gets focus in the
                // input.
                if (!LorvalioApplication.getApplication().isLogin()){
                    showToast(R.string.login_first);
                    startActivity(this, LoginActivity.class);
                    return;
                }else if (TextUtils.isEmpty(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getName())){
                    createSimpleOkCancelDialog(R.string.ok,new InfoDialogConfirmListener(this),R.string.cancel,
                            new InfoDialogCancelListener(this),R.string.info_need_accomplish,0).show();
                }else {
                    commentInput.requestFocus();
                }
                break;
        }
    }

    @Override
    protected void loadFirstPage() {
        // A new callback replaces the one held in httpClient on each call.
        httpClient = new CommentFirstPageCallback(this);
        JSONObject jsonObject = new JSONObject();
        try {
            // Page 1 asks with last_article_comment_id 0, since there is no earlier comment to
            // start from.
            jsonObject.put("pageindex","1");
            jsonObject.put("pagesize", "10");
            jsonObject.put("article_id", articleId);
            jsonObject.put("last_article_comment_id", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getArticleComments(this, httpClient, jsonObject);
    }

    @Override
    protected void loadNextPage() {
        // Result code CURRENT_STAT_FULL from the last response stops further page requests; any other code
        // lets the next page load.
        if (commentModel.getResultCode() != CURRENT_STAT_FULL) {
            httpClient = new CommentNextPageCallback(this);
            JSONObject jsonObject = new JSONObject();
            try {
                // The next index is one past the model's current page, e.g. after page 2 this asks
                // for page 3, starting after lastCommentId.
                jsonObject.put("pageindex", (commentModel.getPageIndex() + 1));
                jsonObject.put("pagesize", "10");
                jsonObject.put("article_id", articleId);
                jsonObject.put("last_article_comment_id", lastCommentId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequests.getArticleComments(this, httpClient, jsonObject);
        }
    }

    /**
     * Posts content together with the user's account id and the application's current longitude
     * and latitude.
     */
    private void submitComment(String articleId,String content){
        httpClient = new CommentSubmitCallback(this);
        JSONObject json = new JSONObject();
        String userId = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
        // A JSONException only prints its trace; the request still goes out with the keys put
        // before it.
        try {
            json.put("article_id",articleId);
            json.put("user_account_id", userId);
            json.put("comment", content);
            json.put("longitude", LorvalioApplication.getApplication().getLocation().getLongitude());
            json.put("latitude", LorvalioApplication.getApplication().getLocation().getLatitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(json.toString());
        ApiRequests.addArticleComment(this, httpClient, json);
    }

    /** Pulling the list down reloads the first page. */
    @Override
    protected void loadNewData() {
        loadFirstPage();
    }

    /** Reaching the list's end loads the next page. */
    @Override
    protected void loadMoreData() {
        loadNextPage();
    }

    /** Sends the typed comment; an empty one is refused with a message. */
    static class CommentSendClickListener implements View.OnClickListener {
        private final CommentListActivity activity;

        CommentSendClickListener(CommentListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Login is checked again here because the send button works even while the input is
            // not focusable.
            if (!activity.isLoggedIn()) {
                activity.showToast(R.string.login_first);
                activity.startActivity(activity, LoginActivity.class);
                return;
            }
            String content = activity.commentInput.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                activity.showToast(R.string.comment_empty);
                return;
            }
            // The button stays disabled until CommentSubmitCallback.onFinish enables it, so
            // repeated taps during a request do not post the same text again.
            activity.commentButton.setEnabled(false);
            activity.submitComment(activity.articleId, content);
        }
    }

    /** Tapping the empty view loads the first page again. */
    static class EmptyViewClickListener implements View.OnClickListener {
        private final CommentListActivity activity;

        EmptyViewClickListener(CommentListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.loadFirstPage();
        }
    }

    /** The user agreed to complete the profile: opens the account settings. */
    static class InfoDialogConfirmListener implements View.OnClickListener {
        private final CommentListActivity activity;

        InfoDialogConfirmListener(CommentListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(activity, AccountSettingActivity.class);
        }
    }

    /** The user declined to complete the profile: the dialog just closes. */
    static class InfoDialogCancelListener implements View.OnClickListener {
        private final CommentListActivity activity;

        InfoDialogCancelListener(CommentListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Declining drops the input's focus, so typing does not start.
            activity.commentInput.clearFocus();
        }
    }

    /** Base of the page callbacks: adds the page to the model and refreshes the list. */
    abstract static class CommentPageCallback extends BaseHttpClient {
        protected final CommentListActivity activity;

        CommentPageCallback(CommentListActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            try {
                // A response without a data object returns before the model or the list is
                // touched.
                JSONObject data = new JSONObject(responseString).optJSONObject("data");
                if (data == null) {
                    return;
                }
                // A missing pagecount counts as 0, and a missing pageindex as page 1.
                activity.commentModel.addPage(data.optJSONArray("list"), data.optInt("pagecount", 0),
                        data.optInt("pageindex", 1));
                activity.lastCommentId = activity.commentModel.getLastCommentId();
                activity.adapter.notifyDataSetChanged();
                // The empty view is set only when the model holds no comments after the page is
                // added, e.g. for an article with no comments at all.
                if (activity.commentModel.getComments().isEmpty()) {
                    activity.showEmptyView(R.drawable.ic_bee_default, R.string.comment_list_empty);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            // The server's text is shown as the message exactly as given.
            activity.showToast(responseString);
        }

        @Override
        protected void onFinish() {
            // onLoadComplete runs from onFinish, apart from the success and failure handling.
            activity.onLoadComplete();
        }
    }

    /** Answer to the first page: replaces the comments shown. */
    static class CommentFirstPageCallback extends CommentPageCallback {
        CommentFirstPageCallback(CommentListActivity activity) {
            super(activity);
        }
    }

    /** Answer to a further page: adds its comments below. */
    static class CommentNextPageCallback extends CommentPageCallback {
        CommentNextPageCallback(CommentListActivity activity) {
            super(activity);
        }
    }

    /** Answer to posting a comment: clears the input, reloads the comments and tells the article pages. */
    static class CommentSubmitCallback extends BaseHttpClient {
        private final CommentListActivity activity;

        CommentSubmitCallback(CommentListActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // After a post the first page is reloaded so the new comment appears, and the
            // broadcast lets the article pager update its comments.
            activity.showToast(R.string.comment_success);
            activity.commentInput.setText("");
            activity.loadFirstPage();
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_RECEIVER_UPDATE_COMMENT"));
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            // An empty response falls back to the comment_failed text.
            activity.showToast(TextUtils.isEmpty(responseString)
                    ? activity.getString(R.string.comment_failed) : responseString);
        }

        @Override
        protected void onFinish() {
            // Re-enables the send button that CommentSendClickListener disabled.
            activity.commentButton.setEnabled(true);
        }
    }
}
