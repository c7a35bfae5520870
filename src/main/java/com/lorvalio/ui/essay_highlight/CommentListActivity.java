package com.lorvalio.ui.essay_highlight;

import android.os.Bundle;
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
import com.lorvalio.ui.adapter.CommentAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.model.CommentListModel;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists an article's comments with pull-to-refresh and paging; the next page loads when the last
 * item becomes visible.
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener {
    CommentAdapter adapter;
    CommentListModel commentModel = new CommentListModel();
    String lastCommentId;
    String articleId;
    EditText commentInput;
    private ImageButton commentButton;
    private View emptyView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        this.findViewById(R.id.left_btn).setOnClickListener(this);
        String name="";
        // Without an intent, articleId stays null and the title is empty.
        if (getIntent()!=null){
            articleId=getIntent().getStringExtra("articleId");
            name=getIntent().getStringExtra("articleName");
        }
        setTitleText(name);
        listView = (BmbListView) this.findViewById(R.id.mylist);
        commentInput=(EditText)findViewById(R.id.et_talk);
        commentInput.setOnClickListener(this);
        commentButton = (ImageButton)findViewById(R.id.iamgebutton_comment);
        commentButton.setOnClickListener(new CommentSendClickListener(this));
        adapter = new CommentAdapter(this, commentModel.getComments());
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowIndicator(false);
        // Inflated without a parent; it is only shown once showEmptyView hands it to the list.
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_essay, null);
        footerLoadingView = listView.getFooterLoadingView();

        //调用此方法加载第一页
        loadFirstPage();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the input is not focusable a tap goes to the click listener, which sends logged-out
        // users to log in; once logged in the field can take focus and typing.
        if (isLoggedIn()) {
            commentInput.setFocusable(true);
        } else {
            commentInput.setFocusable(false);
        }
    }

    private void showEmptyView(int image, int text) {
        ImageView iv = (ImageView) emptyView.findViewById(R.id.iv_notice);
        iv.setImageResource(image);
        iv.setOnClickListener(emptyClickListener);
        TextView tv = (TextView) emptyView.findViewById(R.id.tv_notice);
        tv.setText(getResources().getString(text));
        listView.setEmptyView(emptyView);
    }

    private View.OnClickListener emptyClickListener = new EmptyViewClickListener(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.et_talk:
                // Order matters: login is checked before the user name is read, because
                // getCurrentUser is only dereferenced on the logged-in branch.
                if (!LorvalioApplication.getInstance().isLoggedIn()){
                    showToast(R.string.login_first);
                    openActivity(this, LoginActivity.class);
                    return;
                }else if (TextUtils.isEmpty(LorvalioApplication.getInstance().getUserManager().getCurrentUser().getName())){
                    createDialog(R.string.ok,new InfoDialogConfirmListener(this),R.string.cancel,
                            new InfoDialogCancelListener(this),R.string.info_need_accomplish,0).show();
                }else {
                    commentInput.requestFocus();
                }
                break;
        }
    }

    @Override
    protected void loadFirstPage() {
        requestCallback = new CommentFirstPageCallback(this);
        JSONObject jsonObject = new JSONObject();
        try {
            // The first page sends 0 as last_article_comment_id, so paging starts from the newest
            // comments.
            jsonObject.put("pageindex","1");
            jsonObject.put("pagesize", "10");
            jsonObject.put("article_id", articleId);
            jsonObject.put("last_article_comment_id", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getArticleComments(this, requestCallback, jsonObject);
    }

    @Override
    protected void loadNextPage() {
        // Result code 11980 from the last response stops further page requests; any other code
        // lets the next page load.
        if (commentModel.getResultCode() != 11980) {
            requestCallback = new CommentNextPageCallback(this);
            JSONObject jsonObject = new JSONObject();
            try {
                // Asks for the page after the one the model last held, anchored on lastCommentId
                // so items shifted by new comments are not repeated.
                jsonObject.put("pageindex", (commentModel.getPageIndex() + 1));
                jsonObject.put("pagesize", "10");
                jsonObject.put("article_id", articleId);
                jsonObject.put("last_article_comment_id", lastCommentId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequests.getArticleComments(this, requestCallback, jsonObject);
        }
    }

    /**
     * Sends the comment with the current user's account id and the app's last known longitude and
     * latitude.
     */
    private void submitComment(String articleId,String content){
        requestCallback = new CommentSubmitCallback(this);
        JSONObject json = new JSONObject();
        String userId = LorvalioApplication.getInstance().getUserManager().getCurrentUser().getUser_account_id();
        try {
            json.put("article_id",articleId);
            json.put("user_account_id", userId);
            json.put("comment", content);
            json.put("longitude", LorvalioApplication.getInstance().getLocationInfo().getLongitude());
            json.put("latitude", LorvalioApplication.getInstance().getLocationInfo().getLatitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(json.toString());
        ApiRequests.addArticleComment(this, requestCallback, json);
    }

}
