/*
 * Shows one community post that arrives in the intent under "data", then keeps it current with the
 * server and lets the user like, collect, comment on or chat about it. initViews finds the views,
 * starts the like, comment and detail requests, and binds the intent's copy at once through
 * bindPost. Each request gets a static nested callback holding the activity, which writes back
 * into the activity's package-private fields (postBean, collectedState, the adapters) and rebinds
 * or reloads. Successful likes and comments call refreshDetail, which tells local listeners to
 * refresh the experience list and fetches the detail again, so the counts on screen come from the
 * server.
 */
package com.lorvalio.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.PostBean;
import com.lorvalio.bean.UrlBean;
import com.lorvalio.bean.UserBean;
import com.lorvalio.ui.LikeListActivity;
import com.lorvalio.ui.account.AccountSettingActivity;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.adapter.CommentAdapter;
import com.lorvalio.ui.community.adapter.LikeAdapter;
import com.lorvalio.ui.community.adapter.CmntImages;
import com.lorvalio.ui.community.adapter.PostImageAdapter;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.TimeFormatter;
import com.lorvalio.ui.widget.KeyboardListenerRelativeLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts as the intent's copy. DetailCallback replaces it with the server's version, and
     * CollectCallback updates its collected flag, so later bindPost calls show the latest known
     * state.
     */
    PostBean postBean;
    ImageView backButton, avatarImage, likeImage, collectButton, moreImage, shareImage, titleLikeImage;
    TextView nameText, timeText, priceText, descText, likeCountText, commentCountText;
    Button commentButton;
    RecyclerView imageRecyclerView, likeRecyclerView, commentRecyclerView;
    PostImageAdapter postImageAdapter;
    LikeAdapter likeAdapter;
    CommentAdapter commentAdapter;
    /**
     * Read once from the intent's bean and never updated, even when DetailCallback swaps postBean;
     * every request from this screen uses it.
     */
    String entryId;
    RelativeLayout likeListLayout, commentListLayout, editRelativeLayout;
    EditText inputEdit, realInputEdit;
    LinearLayout editLayout;
    KeyboardListenerRelativeLayout keyboardLayout;
    /**
     * Holds "1" or "0" as set by bindPost or returned by CollectCallback, and is sent unchanged as
     * the "collected" value of the next collect request.
     */
    String collectedState;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_experience_details);
        initViews(this);
    }
    private void initViews(Context context) {
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        collectButton = (ImageView) findViewById(R.id.imageview_collect);
        collectButton.setOnClickListener(this);

        titleLikeImage = (ImageView) findViewById(R.id.imageview_title_like);
        titleLikeImage.setOnClickListener(this);

        shareImage = (ImageView) findViewById(R.id.imageview_share);
        shareImage.setOnClickListener(this);
        shareImage.setVisibility(View.GONE);

        moreImage = (ImageView) findViewById(R.id.imageview_more);
        moreImage.setVisibility(View.GONE);
        moreImage.setOnClickListener(this);

        avatarImage = (ImageView) findViewById(R.id.imageview_avatar);
        avatarImage.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.textview_name);
        nameText.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.textview_time);

        priceText = (TextView) findViewById(R.id.textview_price);

        descText = (TextView) findViewById(R.id.textview_desc);
        likeImage = (ImageView) findViewById(R.id.imageview_like);
        likeCountText = (TextView) findViewById(R.id.textview_like);
        commentCountText = (TextView) findViewById(R.id.textview_comments);
        // Puts focus on a non-editable view, so that at start neither input field holds focus.
        commentCountText.requestFocus();

        inputEdit = (EditText) findViewById(R.id.edittext_input);
        realInputEdit = (EditText) findViewById(R.id.edittext_input_real);
        // Per FocusListener, the keyboard is hidden when this real input field loses focus;
        // inputEdit is only the field the comment callback clears alongside it.
        realInputEdit.setOnFocusChangeListener(new FocusListener(this));

        commentButton = (Button) findViewById(R.id.button_comment);
        commentButton.setText(getResources().getString(R.string.have_a_talk));
        commentButton.setOnClickListener(this);

        // The id is spelled this way in the layout; this button sends the typed comment through
        // onClick.
        findViewById(R.id.iamgebutton_comment).setOnClickListener(this);

        likeListLayout = (RelativeLayout) findViewById(R.id.relativelayout_like_list);
        likeListLayout.setOnClickListener(this);

        commentListLayout = (RelativeLayout) findViewById(R.id.relativelayout_comment_list);
        commentListLayout.setOnClickListener(this);

        editLayout = (LinearLayout) findViewById(R.id.linearlayout_edit);

        editRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutt_edit);

        keyboardLayout = (KeyboardListenerRelativeLayout) findViewById(R.id.relativelayout_details_parent);
        // SizeChangeListener reads editLayout and realInputEdit while being built, so both must
        // already be assigned, as they are above.
        keyboardLayout.setOnSizeChangedListener(new SizeChangeListener(this));
        // A PostBean extra under "data" is required: without it getSerializableExtra returns null
        // and the next line throws.
        postBean = (PostBean) getIntent().getSerializableExtra("data");//get data from intent
        entryId = postBean.getEntry_id();// gain the entry id

        likeRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_like_horizontal);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        likeRecyclerView.setLayoutManager(mLayoutManager);

        commentRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_comment_list);
        LinearLayoutManager commentLayoutManager = new LinearLayoutManager(this);
        commentRecyclerView.setLayoutManager(commentLayoutManager);

        // The like and comment lists are only requested for a non-empty id, while the detail
        // request below is sent either way.
        if (!TextUtils.isEmpty(entryId)) {
            loadLikeList(entryId);
            loadComments(entryId);
        }

        findViewById(R.id.relativelayout_like_list).setOnClickListener(new LikeListClickListener(this));
        loadDetail(entryId);
        // The intent's copy is bound now so the screen is filled at once; DetailCallback binds the
        // server's copy again when it arrives.
        bindPost(postBean);

    }

    /**
     * bind data
     */
    private void bindPost(PostBean bean) {
        // Same view as found in initViews; looking it up again just reassigns the same field.
        avatarImage = (ImageView) findViewById(R.id.imageview_avatar);
        if (bean.getUser_info() != null) {
            if (!TextUtils.isEmpty(bean.getUser_info().getPortrait())) {
                LorvalioApplication.getApplication().getImageLoder().displayImage(LorvalioApplication.getApplication().getImageUrl(bean.getUser_info().getPortrait()),
                        avatarImage, LorvalioApplication.getApplication().normalOptions(R.drawable.head_default_small));
            }///set avatar url
            nameText.setText(bean.getUser_info().getName());
        }
        timeText.setText(TimeFormatter.formatTime(bean.getCreate_time()));// set time

        String commentCountFormat = getResources().getString(R.string.comment_with_count);
        commentCountText.setText(String.format(commentCountFormat, bean.getComment()));// set comment count;
        // An empty count or one of zero or less hides the list: "0" hides it, "3" shows it. A
        // non-numeric count makes parseInt throw.
        if (TextUtils.isEmpty(bean.getComment()) || (!TextUtils.isEmpty(bean.getComment()) && Integer.parseInt(bean.getComment()) <= 0)) {
            /** set visibility*/
            commentRecyclerView.setVisibility(View.GONE);
        }else{
            commentRecyclerView.setVisibility(View.VISIBLE);
        }

        String likeCountFormat = getResources().getString(R.string.like_with_count);
        likeCountText.setText(String.format(likeCountFormat, bean.getThumb()));// set like count
        // Only the liked case sets an icon; rebinding a bean that is not liked leaves the icon as
        // it already is.
        if (bean.getThumbed()!=null&&bean.getThumbed().equals("1")) {
            /** like */
            titleLikeImage.setBackgroundResource(R.drawable.ic_title_like_active);
        }

        descText.setText(bean.getContent());// set desc content
        // The price text is filled but kept hidden.
        priceText.setVisibility(View.GONE);// set price ,default gone
        priceText.setText(bean.getShare_price());
        imageRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_horizontal);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(mLayoutManager);

        List<UrlBean> files = bean.getFile();// get urlBean list

        // A null or empty file list hides the image row; otherwise a new adapter is built from the
        // whole bean on each bind.
        if (files != null && files.size() > 0) {
            imageRecyclerView.setVisibility(View.VISIBLE);
            postImageAdapter = new PostImageAdapter(this, bean);
            imageRecyclerView.setAdapter(postImageAdapter);
            // The listener keeps the same file list the adapter was built from, so a tap's
            // position indexes into it.
            postImageAdapter.setOnItemClickListener(new PostClickListener(this, files));
            postImageAdapter.notifyDataSetChanged();
        } else {
            imageRecyclerView.setVisibility(View.GONE);
        }
        // Only the exact string "1" counts as collected; null or any other value gives the other
        // icon and state "0".
        if (bean.getCollected()!=null&&bean.getCollected().equals("1")) {
            /** collect */
            collectButton.setBackgroundResource(R.drawable.ic_title_collection);
            collectedState = "1";
        } else {//cancel collect
            collectButton.setBackgroundResource(R.drawable.ic_title_collection_active);
            collectedState = "0";
        }
    }

    /**
     * on click event response
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.imageview_collect:
                //collect
                if (!LorvalioApplication.getApplication().isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }//open login activity
                // Sends the current collectedState; the new state comes back in CollectCallback.
                collectEntry(entryId);
                break;
            case R.id.imageview_title_like:
                //like
                if (!LorvalioApplication.getApplication().isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }//open login activity
                // The login check must come first; likeEntry itself does not check it.
                likeEntry(entryId);
                break;
            case R.id.imageview_avatar:
            case R.id.textview_name:
                // The post must carry user info here, since openBloggerInfo reads it without a
                // null check.
                openBloggerInfo(this, postBean.getUser_info());
                break;
            case R.id.relativelayout_comment_list:
                //open comment list
                if (isLoggedIn(this)) {
                    openComments();
                }
                break;
            case R.id.iamgebutton_comment:
                //check login state, if not logged in ,open login page
                if (!LorvalioApplication.getApplication().isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }//open login activity

                //check user name ,if no name ,open account setting page
                String userName = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getName();
                if (TextUtils.isEmpty(userName)) {
                    showToast(getString(R.string.plz_accomplish_info));
                    startActivity(this, AccountSettingActivity.class);
                    return;
                }
                submitComment();
                break;
            case R.id.button_comment:
                if (!LorvalioApplication.getApplication().isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }//open login activity
                Intent intent = new Intent(this, ConversationActivity.class);
                // Chat extras come from the post author; null user info leaves the name and
                // portrait extras empty.
                UserBean userInfo = postBean.getUser_info();
                intent.putExtra("user_name", userInfo != null ? userInfo.getName() : null);
                intent.putExtra("user_account_id", postBean.getUser_account_id());
                intent.putExtra("portrait", userInfo != null ? userInfo.getPortrait() : null);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * Requests the like list with an empty last_create_time and a count of "10", both as strings.
     * A JSONException is only printed, and the request is still sent with whatever was put.
     */
    private void loadLikeList(String entryId) {
        LikeListCallback callback = new LikeListCallback(this);
        JSONObject json = new JSONObject();
        try {
            json.put("entry_id", entryId);
            json.put("last_create_time", "");
            json.put("count", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getLikeList(this, callback, json);
    }

    /**
     * Same request shape as loadLikeList, sent to the comment list endpoint with its own callback.
     */
    private void loadComments(String entryId) {
        CommentListCallback callback = new CommentListCallback(this);
        JSONObject json = new JSONObject();
        try {
            json.put("entry_id", entryId);
            json.put("last_create_time", "");
            json.put("count", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getCommentList(this, callback, json);
    }

    /**
     * open like list  page
     */
    public void openLikeList() {
        Intent intent = new Intent(this, LikeListActivity.class);
        intent.putExtra("entry_id", entryId);
        startActivity(intent);
    }

    /**
     * open comment list page
     */
    public void openComments() {
        Intent intent = new Intent(this, CommunityCommentListActivity.class);
        intent.putExtra("entry_id", entryId);
        startActivity(intent);
    }

    /**
     * Updates the count before the server answers. If the post is already liked, nothing happens.
     */
    public void likeEntry(String entryId) {
        if(postBean.getThumbed()!=null&&postBean.getThumbed().equals("1")){
            return;
        }
        String likeCountFormat = getResources().getString(R.string.like_with_count);
        // Example: a thumb of "12" shows 13 at once. postBean's thumb is not changed, so a failed
        // request can restore "12" by rebinding. A null or non-numeric thumb makes parseInt throw.
        int likeCount =  Integer.parseInt(postBean.getThumb()) +1;
        likeCountText.setText(String.format(likeCountFormat, likeCount));
        LikeCallback callback = new LikeCallback(this,entryId);
        JSONObject json = new JSONObject();
        try {
            json.put("entry_id",entryId);
            // The thumb field is sent empty; only the entry id identifies what is liked.
            json.put("thumb","");
        }catch(JSONException e){
            e.printStackTrace();
        }
        ApiRequests.thumbUp(this,callback,json);
    }

    /**
     * submit a comment
     */
    private void postComment(String id, String content) {
        CommentCallback callback = new CommentCallback(this, id);
        JSONObject json = new JSONObject();
        try {
            json.put("entry_id", id);
            json.put("content", content);
            json.put("reply_entry_comment_id", "");
            json.put("reply_user_account_id", "");
            json.put("longitude", "");
            json.put("latitude", "");
            json.put("place", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.postComment(this, callback, json);
    }

    public void closePage() {
        finish();
    }

    public void submitComment() {
        // Reads the real input field, not inputEdit, and sends nothing when it is empty.
        String tmpComment = realInputEdit.getText().toString();
        if (TextUtils.isEmpty(tmpComment)) {
            showToast(getResources().getString(R.string.no_finish_content));
            return;
        } else {
            /** post comment */
            postComment(entryId, tmpComment);
        }
    }
    /**
     * Shares the JSON-then-request pattern of the other loaders; the entry id and current state
     * are its only fields.
     */
    public void collectEntry(String entryId){
        CollectCallback callback = new CollectCallback(this);
        JSONObject json = new JSONObject();
        try{
            json.put("entry_id", entryId);
            json.put("collected", collectedState);
        }catch (JSONException e){
            e.printStackTrace();
        }
        ApiRequests.collect(this,callback,json);
    }
    /**
     * Package-private so the nested callbacks can call it after a like or comment. The broadcast
     * reaches any local receiver registered for this action, and loadDetail then rebinds this
     * screen.
     */
    final void refreshDetail(){
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_EXPERIENCE_LIST"));
        loadDetail(entryId);
    }
    /**
     * The server's answer goes to DetailCallback, which replaces postBean and rebinds.
     */
    private void loadDetail(String entryId){
        DetailCallback callback = new DetailCallback(this);
        JSONObject json = new JSONObject();
        try {
            json.put("entry_id", entryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getEntryDetail(this, callback, json);
    }
    /**
     * userBean must be non-null: its id, name and portrait are read directly into the extras.
     */
    private void openBloggerInfo(Context context, UserBean userBean) {
        Intent intent = new Intent(context, BloggerInfoActivity.class);
        intent.putExtra("user_account_id", userBean.getUser_account_id());
        intent.putExtra("user_name",userBean.getName());
        intent.putExtra("portrait",userBean.getPortrait());
        context.startActivity(intent);
    }

    /** Leaving the comment field closes the keyboard. */
    static class FocusListener extends PostDetailParts.KeyboardHider {
        FocusListener(ExperienceDetailActivity activity) {
            super(activity);
        }
    }

    /** When the keyboard opens, the real comment field is shown and focused. */
    static class SizeChangeListener extends PostDetailParts.InputShower {
        SizeChangeListener(ExperienceDetailActivity activity) {
            super(activity.editLayout, activity.realInputEdit);
        }
    }

    /** The like row opens the whole like list. */
    static class LikeListClickListener implements View.OnClickListener {
        private final ExperienceDetailActivity activity;

        LikeListClickListener(ExperienceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openLikeList();
        }
    }

    /** A tap on one of the post's images shows it full screen. */
    static class PostClickListener implements View.OnClickListener {
        private final ExperienceDetailActivity activity;
        private final List<UrlBean> files;

        PostClickListener(ExperienceDetailActivity activity, List<UrlBean> files) {
            this.activity = activity;
            this.files = files;
        }

        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold an Integer index into files; any other tag makes
            // this cast throw.
            int position = (Integer) v.getTag();
            Intent intent = new Intent(activity, ViewMessageImageActivity.class);
            intent.putExtra("url", CmntImages.resolve(files.get(position).getUrl()));
            activity.startActivity(intent);
        }
    }

    /** Liked: the icon turns active and the likes and counts are loaded again. */
    static class LikeCallback extends BaseHttpClient {
        private final ExperienceDetailActivity activity;
        private final String entryId;

        LikeCallback(ExperienceDetailActivity activity, String entryId) {
            this.activity = activity;
            this.entryId = entryId;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // After the icon is set, the like row and the detail are loaded again, so the count
            // shown in likeEntry is replaced by the server's.
            PostDetailParts.liked(activity, activity.titleLikeImage, activity.postBean);
            activity.loadLikeList(entryId);
            activity.refreshDetail();
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            PostDetailParts.toast(activity, R.string.like_fail);
            // Rebinding from the unchanged postBean puts back the like count shown before the
            // optimistic increment.
            activity.bindPost(activity.postBean);
        }
    }

    /** Commented: the field is emptied and the comments and counts are loaded again. */
    static class CommentCallback extends BaseHttpClient {
        private final ExperienceDetailActivity activity;
        private final String entryId;

        CommentCallback(ExperienceDetailActivity activity, String entryId) {
            this.activity = activity;
            this.entryId = entryId;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // After the fields are cleared, the comment list and the detail are reloaded, so the
            // comment count comes from the server.
            PostDetailParts.commented(activity, activity.realInputEdit, activity.inputEdit);
            activity.loadComments(entryId);
            activity.refreshDetail();
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            // On failure the typed text is left as it is; the server's response is passed on to be
            // shown.
            PostDetailParts.commentFailed(activity, responseString);
        }
    }

    /** The newest likes fill the avatar row; the row hides when there is none. */
    static class LikeListCallback extends BaseHttpClient {
        private final ExperienceDetailActivity activity;

        LikeListCallback(ExperienceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // The returned adapter is stored so the next load passes it back in instead of
            // starting from null.
            activity.likeAdapter = PostDetailParts.showLikes(activity, activity.likeAdapter, activity.likeRecyclerView, responseString);
        }
    }

    /** The newest comments fill the comment list; it hides when there is none. */
    static class CommentListCallback extends BaseHttpClient {
        private final ExperienceDetailActivity activity;

        CommentListCallback(ExperienceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // Same adapter hand-back as the like list, so repeated loads after each new comment
            // reuse the stored adapter.
            activity.commentAdapter = PostDetailParts.showComments(activity, activity.commentAdapter, activity.commentRecyclerView, responseString);
        }
    }

    /** The server's new collected state is shown (icon, state and a message). */
    static class CollectCallback extends BaseHttpClient {
        private final ExperienceDetailActivity activity;

        CollectCallback(ExperienceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // The parsed state is stored both here and in postBean, so the next collect request
            // and any later bindPost agree with the server.
            activity.collectedState = PostDetailParts.collected(activity, activity.collectButton, responseString);
            activity.postBean.setCollected(activity.collectedState);
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            PostDetailParts.toast(activity, R.string.collect_failed);
        }
    }

    /** The entry as the server has it now replaces the intent's copy on screen. */
    static class DetailCallback extends BaseHttpClient {
        private final ExperienceDetailActivity activity;

        DetailCallback(ExperienceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            // Only the data part of the response is parsed. A null result leaves the current bean
            // and screen untouched, and entryId is not changed by the swap.
            PostBean bean = new PostInfoParser(CmntJson.data(responseString).toJSONString()).getPost();
            if (bean != null) {
                activity.postBean = bean;
                activity.bindPost(bean);
            }
        }
    }
}
