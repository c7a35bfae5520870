/*
 * Shows one post: its author, time, price tag, text and images, the first likes and comments, and
 * actions for collecting, liking, commenting and messaging the author. onCreate reads the post
 * from the serializable "data" extra before initViews. initViews takes entryId from that post,
 * starts the like, comment and detail requests, and binds the intent's copy at once. When the
 * detail request answers with errorcode "0", bindPost runs again with the server's copy. Most
 * actions check isLogin and open LoginActivity when it fails; the comment-list entry uses
 * isLoggedIn instead.
 */
package com.lorvalio.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.PostBean;
import com.lorvalio.bean.UrlBean;
import com.lorvalio.bean.UserBean;
import com.lorvalio.ui.LikeListActivity;
import com.lorvalio.ui.account.AccountSettingActivity;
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

public class CommodityShareDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    ImageView collectButton;
    ImageView likeIcon;
    ImageView shareButton;
    ImageView moreButton;
    ImageView avatarView;
    TextView nameText;
    TextView timeText;
    TextView priceText;
    TextView descText;
    ImageView likeImage;
    TextView likeCountText;
    TextView commentCountText;
    EditText inputEdit;
    EditText realInputEdit;
    Button commentButton;
    RelativeLayout likeListLayout;
    RelativeLayout commentListLayout;
    KeyboardListenerRelativeLayout parentLayout;
    LinearLayout editLayout;
    RelativeLayout editLayoutParent;
    RecyclerView imageRecycler;
    RecyclerView likeRecycler;
    RecyclerView commentRecycler;
    PostImageAdapter imageAdapter;
    LikeAdapter likeAdapter;
    CommentAdapter commentAdapter;

    /**
     * The post being shown; it starts as the intent's copy and is read again by the like, comment
     * and message actions.
     */
    PostBean post;
    /**
     * Key for every request on this page and for the like and comment lists that are opened.
     */
    String entryId;
    /**
     * "1" or "0", set by bindPost from the post's collected value; it is sent to collectEntry and
     * flipped after each successful call.
     */
    String collectedFlag;
    int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_share_collection_details);
        // readIntent has to run first: initViews calls post.getEntry_id() and bindPost(post),
        // which fail on a null post.
        readIntent();
        initViews(this);
    }

    private void initViews(final Context context) {
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        collectButton = (ImageView) findViewById(R.id.imageview_collect);
        collectButton.setOnClickListener(this);
        likeIcon = (ImageView) findViewById(R.id.imageview_title_like);
        likeIcon.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.imageview_share);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.GONE);
        moreButton = (ImageView) findViewById(R.id.imageview_more);
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.imageview_avatar);
        avatarView.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.textview_name);
        nameText.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.textview_time);
        priceText = (TextView) findViewById(R.id.textview_price);
        descText = (TextView) findViewById(R.id.textview_desc);
        likeImage = (ImageView) findViewById(R.id.imageview_like);
        likeCountText = (TextView) findViewById(R.id.textview_like);
        commentCountText = (TextView) findViewById(R.id.textview_comments);
        inputEdit = (EditText) findViewById(R.id.edittext_input);
        realInputEdit = (EditText) findViewById(R.id.edittext_input_real);
        // Losing focus on the real comment field closes the soft keyboard through closeKeyboard.
        realInputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                closeKeyboard(hasFocus);
            }
        });
        commentButton = (Button) findViewById(R.id.button_comment);
        commentButton.setOnClickListener(this);
        likeListLayout = (RelativeLayout) findViewById(R.id.relativelayout_like_list);
        likeListLayout.setOnClickListener(this);
        commentListLayout = (RelativeLayout) findViewById(R.id.relativelayout_comment_list);
        commentListLayout.setOnClickListener(this);

        editLayout = (LinearLayout) findViewById(R.id.linearlayout_edit);
        editLayoutParent = (RelativeLayout) findViewById(R.id.relativelayoutt_edit);

        parentLayout = (KeyboardListenerRelativeLayout) findViewById(R.id.relativelayout_details_parent);
        // For keyboard state 1, a posted task shows the edit bar and focuses the real input; for
        // state -3 it only shows them. Any other state changes nothing.
        parentLayout.setOnSizeChangedListener(new KeyboardListenerRelativeLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(final int state, int oldw, int oldh, int w, int h) {
                if (state ==1) {
                    (new Handler()).postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            editLayout.setVisibility(View.VISIBLE);
                            realInputEdit.setVisibility(View.VISIBLE);
                            realInputEdit.requestFocus();
                            realInputEdit.setFocusable(true);
                        }
                    }, 100);
                } else if(state == -3){
                    (new Handler()).postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            editLayout.setVisibility(View.VISIBLE);
                            realInputEdit.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            }
        });

        // Read once from the intent's post; a later server rebind does not change it.
        entryId = post.getEntry_id();
        likeRecycler = (RecyclerView) findViewById(R.id.recyclerview_like_horizontal);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so likes scroll sideways; bindPost does
        // the same for the image row.
        manager.setOrientation(0);
        likeRecycler.setLayoutManager(manager);
        commentRecycler = (RecyclerView) findViewById(R.id.recyclerview_comment_list);
        LinearLayoutManager managerComment = new LinearLayoutManager(this);
        commentRecycler.setLayoutManager(managerComment);

        // This listener replaces the one set on the same layout above. Tapping it shows a toast for
        // share_flag "3" and then opens the like list.
        findViewById(R.id.relativelayout_like_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null share_flag shows no toast.
                if("3".equals(post.getShare_flag())){
                    showToast("咱先下手为强吧~");
                }
                openLikeList();
            }
        });

        // The three requests are independent and may answer in any order. bindPost below fills the
        // page at once from the intent's data.
        loadLikes(entryId);
        loadComments(entryId);
        findViewById(R.id.iamgebutton_comment).setOnClickListener(this);
        loadPostDetail(entryId);

        bindPost(post);
    }

    private void bindPost(PostBean pos) {
        avatarView = (ImageView) findViewById(R.id.imageview_avatar);
        // Without user_info, the avatar and name stay as they were.
        if (pos.getUser_info() != null) {
            String portrait = pos.getUser_info().getPortrait();
            if (!TextUtils.isEmpty(portrait))
                LorvalioApplication.getApplication().getImageLoder().displayImage(LorvalioApplication.getApplication().getImageUrl(portrait), avatarView,
                        LorvalioApplication.getApplication().normalOptions(R.drawable.head_default_small));
            nameText.setText(pos.getUser_info().getName());
        }
        timeText.setText(TimeFormatter.formatTime(pos.getCreate_time()));
        String countComment = getResources().getString(R.string.comment_with_count);
        commentCountText.setText(String.format( countComment,pos.getComment()));
        // comment must be empty or an integer string. For example, "0" or empty hides the comment
        // list, while "3" shows it.
        if(TextUtils.isEmpty(pos.getComment()) || Integer.parseInt(pos.getComment())<=0){
            commentRecycler.setVisibility(View.GONE);
        }else{
            commentRecycler.setVisibility(View.VISIBLE);
        }

        String countLike = getResources().getString(R.string.like_with_count);
        likeCountText.setText(String.format(countLike, pos.getThumb()));
        // Only a thumbed value of "1" changes the like icon, and this method never sets it back.
        if (pos.getThumbed() != null && pos.getThumbed().equals("1")) {
            likeIcon.setBackgroundResource(R.drawable.ic_title_like_active);
        }
        descText.setText(pos.getContent());
        priceText.setVisibility(View.VISIBLE);
        // share_flag must parse as an integer. 1 and 2 add fixed labels; 3 shows share_price cut
        // to whole units, so "12.8" becomes [¥12]. Other values give an empty tag, and a null flag
        // leaves the text as it was.
        if (pos.getShare_flag() != null) {
            int shareFlag = Integer.parseInt(pos.getShare_flag());
            String price = "";
            switch (shareFlag) {

                case 1:
                    price = "[" + getResources().getString(R.string.free_charge) + "] ";
                    break;
                case 2:
                    price = "[" + getResources().getString(R.string.thing_charge) + "] ";
                    break;
                case 3:
                    price = "[¥" + (int)Double.parseDouble(pos.getShare_price()) + "] ";
                    break;
                default:
                    break;
            }
            priceText.setText(price);
        }
        imageRecycler = (RecyclerView) findViewById(R.id.recyclerview_horizontal);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(0);
        imageRecycler.setLayoutManager(manager);
        // Images show only when the post has files. The click handler reads the tapped position
        // from the view's Integer tag.
        final List<UrlBean> files = pos.getFile();
        if (files != null && files.size() > 0) {

            imageAdapter = new PostImageAdapter(this, pos);
            imageRecycler.setVisibility(View.VISIBLE);

            imageRecycler.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();
            imageAdapter.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast("可以放大查看！");
                    openImageViewer(CommodityShareDetailActivity.this,(Integer) v.getTag(),60,200,200,files);
                }
            });
        } else {
            imageRecycler.setVisibility(View.GONE);
        }
        // The icon and collectedFlag are set together, so later collectPost calls start from the
        // state shown here.
        if (pos.getCollected() != null && pos.getCollected().equals("1")) {
            collectButton.setBackgroundResource(R.drawable.ic_title_collection);
            collectedFlag = "1";
        } else {
            collectButton.setBackgroundResource(R.drawable.ic_title_collection_active);
            collectedFlag = "0";
        }
    }

    private void readIntent() {
        post = (PostBean) getIntent().getSerializableExtra("data");
    }

    private void loadLikes(String entryId) {
        // Asks for the first 10 likes; an empty last_create_time means from the newest. The
        // adapter is created on the first non-empty answer and updated with setData after that; an
        // empty list hides the row.
        ResponseHandler likeHandler = new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(result);
                if (obj.getJSONObject("error_info").getString("errorcode").equals("0")) {
                    LikeList like = JSON.parseObject(result, LikeList.class);

                    if (like.getList().size() > 0) {
                        if(likeAdapter == null) {
                            likeAdapter = new LikeAdapter(CommodityShareDetailActivity.this, like.getList());
                            likeRecycler.setAdapter(likeAdapter);
                            likeAdapter.notifyDataSetChanged();
                        }else {
                            likeAdapter.setData(like.getList());

                        }
                        likeRecycler.setVisibility(View.VISIBLE);
                    } else {
                        likeRecycler.setVisibility(View.GONE);
                    }
                }
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("entry_id", entryId);
            object.put("last_create_time", "");
            object.put("count", "10");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        ApiRequests.queryThumbList(this, likeHandler, object);
    }

    private void loadComments(String entryId) {
        // Same scheme for the first 10 comments, with a null list also treated as empty. Codes
        // other than "0" leave the views unchanged.
        ResponseHandler commentHandler = new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(result);
                if (obj.getJSONObject("error_info").getString("errorcode").equals("0")) {
                    CommentList comm = JSON.parseObject(result, CommentList.class);

                    if (comm.getList() != null && comm.getList().size() > 0) {
                        if(commentAdapter == null) {
                            commentAdapter = new CommentAdapter(CommodityShareDetailActivity.this, comm.getList());
                            commentRecycler.setAdapter(commentAdapter);
                            commentAdapter.notifyDataSetChanged();
                        }else {
                            commentAdapter.setData(comm.getList());
                        }
                        commentRecycler.setVisibility(View.VISIBLE);
                    } else {
                        commentRecycler.setVisibility(View.GONE);
                    }
                }
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("entry_id", entryId);
            object.put("last_create_time", "");
            object.put("count", "10");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        ApiRequests.queryCommentList(this, commentHandler, object);
    }

    public void openLikeList() {
        Intent intent = new Intent(CommodityShareDetailActivity.this, LikeListActivity.class);
        intent.putExtra("entry_id", entryId);
        startActivity(intent);
    }

    public void openCommentList() {
        Intent intent = new Intent(CommodityShareDetailActivity.this, CommunityCommentListActivity.class);
        intent.putExtra("entry_id", entryId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                goBack();
                break;
            case R.id.imageview_collect:
                if(LorvalioApplication.getApplication().isLogin()) {
                    collectPost(entryId);
                }else{
                    startActivity(new Intent(CommodityShareDetailActivity.this, LoginActivity.class));
                }
                break;
            case R.id.imageview_title_like:
                if(LorvalioApplication.getApplication().isLogin()) {
                    likePost(entryId);
                }else{
                    startActivity(new Intent(CommodityShareDetailActivity.this, LoginActivity.class));
                }
                break;
            case R.id.imageview_avatar:
            case R.id.textview_name:
                // The author's user_info feeds the profile page's extras through openBlogger.
                openBlogger(this,post.getUser_info());
                break;
            case R.id.relativelayout_like_list:
                openLikeList();
                break;
            case R.id.relativelayout_comment_list:
                // Opening the full comment list needs isLoggedIn to pass; nothing else happens
                // when it fails.
                if(isLoggedIn(this)) {
                    openCommentList();
                }
                break;
            case R.id.iamgebutton_comment:
                // Commenting needs a login and a non-empty account name; without a name the user
                // is sent to account settings.
                if(LorvalioApplication.getApplication().isLogin()){
                    if(TextUtils.isEmpty(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getName())){
                        showToast(getString(R.string.plz_accomplish_info));
                        startActivity(this, AccountSettingActivity.class);
                    }else {
                        submitComment();
                    }
                }else {
                    startActivity(new Intent(CommodityShareDetailActivity.this,LoginActivity.class));
                }


                break;
            case R.id.button_comment:
                if(LorvalioApplication.getApplication().isLogin()){
                    Intent intent = new Intent(this, ConversationActivity.class);
                    // A null user_info leaves the name and portrait extras empty, as bindPost
                    // tolerates a null user_info.
                    UserBean userInfo = post.getUser_info();
                    intent.putExtra("user_name",userInfo != null ? userInfo.getName() : null);
                    intent.putExtra("user_account_id",post.getUser_account_id());
                    intent.putExtra("portrait",userInfo != null ? userInfo.getPortrait() : null);
                    startActivity(intent);
                }else{
                    startActivity(new Intent(CommodityShareDetailActivity.this, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }


    public void likePost(String entryId) {
        // Likes only when the post is not marked thumbed. thumb must be an integer string; the
        // count is raised on screen before the request is sent, so "4" shows 5 at once.
        if (post.getThumbed() == null || !post.getThumbed().equals("1")) {
            String countLike = getResources().getString(R.string.like_with_count);
            int likeCount = Integer.parseInt(post.getThumb()) + 1;
            likeCountText.setText(String.format(countLike, likeCount));

            ResponseHandler handler = new ResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    com.alibaba.fastjson.JSONObject obj = JSON.parseObject(result);
                    if (obj != null) {
                        String errorCode = obj.getJSONObject("error_info").getString("errorcode");
                        if (!TextUtils.isEmpty(errorCode)) {
                            if (errorCode.equals("0")) {
                                showToast(getString(R.string.liked));
                                likeIcon.setBackgroundResource(R.drawable.ic_title_like_active);
                                // After a successful like, the icon turns active and the like row
                                // is reloaded; a failure code only shows a toast, and the raised
                                // count stays on screen.
                                loadLikes(entryId);
                            } else {
                                showToast(getString(R.string.like_fail));
                            }
                        }
                    }
                }
            };
            JSONObject object = new JSONObject();
            try {
                object.put("entry_id", entryId);
                object.put("thumb", "");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            ApiRequests.thumbEntry(this, handler, object);
        }
    }



    private void sendComment(String entryId, String content) {
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(result);
                if (obj != null) {
                    String errorCode = obj.getJSONObject("error_info").getString("errorcode");
                    if (!TextUtils.isEmpty(errorCode)) {
                        if (errorCode.equals("0")) {
                            inputEdit.setText("");
                            realInputEdit.setText("");
                            String countComment = getResources().getString(R.string.comment_with_count);
                            // The new count is derived from the post's comment field, for example
                            // "3" becomes 4; comment must be an integer string.
                            int commentCount = Integer.parseInt(post.getComment()) + 1;
                            commentCountText.setText(String.format(countComment,commentCount));
                            showToast(getString(R.string.comment_success));
                            // After success the comment list reloads, and the real input is hidden
                            // in favor of the plain input.
                            loadComments(entryId);
                            editLayout.setVisibility(View.GONE);
                            realInputEdit.setVisibility(View.GONE);
                            realInputEdit.setText("");
                            inputEdit.setVisibility(View.VISIBLE);
                        } else {
                            showToast(getString(R.string.comment_failed));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // An error body containing "sensitive word" gets its own toast; any other failure
                // is reported as no network.
                if (!TextUtils.isEmpty(content) && content.contains("sensitive word")) {
                    showToast(getString(R.string.find_sensitive_word));
                } else {
                    showToast(getString(R.string.no_internet));
                }
                super.onFailure(error, content);
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("entry_id", entryId);
            object.put("content", content);
            // Only a top-level comment is sent: the reply and location fields are empty.
            object.put("reply_entry_comment_id", "");
            object.put("reply_user_account_id", "");
            object.put("longitude", "");
            object.put("latitude", "");
            object.put("place", "");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        ApiRequests.commentEntry(this, handler, object);
    }

    public void goBack() {
        this.finish();
    }

    public void submitComment() {
        // The text comes from the real input field, not from inputEdit; an empty text stops here
        // with a toast.
        String content = realInputEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast(getResources().getString(R.string.no_finish_content));
        } else {
            sendComment(entryId, content);
        }
    }





    public void collectPost(String entryId) {
        // Sends the current collectedFlag; on errorcode "0" the flag and the icon flip together.
        // An empty code or a failure only shows a toast, and a null response does nothing.
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(result);
                if (obj != null) {
                    String errorCode = obj.getJSONObject("error_info").getString("errorcode");
                    if (!TextUtils.isEmpty(errorCode)) {
                        if (errorCode.equals("0")) {
                            if ("1".equals(collectedFlag)) {
                                collectButton.setBackgroundResource(R.drawable.ic_title_collection_active);
                                collectedFlag = "0";
                                showToast(getResources().getString(R.string.cancel_collect_success));
                            } else {
                                collectButton.setBackgroundResource(R.drawable.ic_title_collection);
                                collectedFlag = "1";
                                showToast(getResources().getString(R.string.collect_success));
                            }
                        } else {
                            showToast(getString(R.string.collect_failed));
                        }
                    } else {
                        showToast(getString(R.string.collect_failed));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(getString(R.string.collect_failed));
                super.onFailure(error, content);
            }
        };


        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("entry_id", entryId);
            object.put("collected", collectedFlag);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        ApiRequests.collectEntry(this, handler, object);
    }



    /**
     * 通知上一页queryentry 刷新啊
     */
    final void notifyRefresh(){
        // The broadcast makes CommodityShareActivity's receiver reload its list from the first
        // page; this page then fetches its own detail again.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_COMMODITY_LIST"));
        loadPostDetail(entryId);
    }

    private void loadPostDetail(String entryId) {

        // PostInfoParser splits the response into a post and an error code; only code "0" rebinds,
        // so other codes leave the intent's data on screen.
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                PostInfoParser parser = new PostInfoParser(result);
                final PostBean post = parser.getPost();
                final String err = parser.getError();

                if(err.equals("0")) {
                    bindPost(post);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(getResources().getString(R.string.no_internet));
                super.onFailure(error, content);
            }
        };

        JSONObject object = new JSONObject();
        try {
            object.put("entry_id", entryId);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        ApiRequests.queryEntryDetail(this, handler, object);
    }

    private void openBlogger(Context context, UserBean user) {
        Intent intent = new Intent(context, BloggerInfoActivity.class);
        // Passes the extras that BloggerInfoActivity reads in onCreate and onNewIntent.
        intent.putExtra("user_account_id", user.getUser_account_id());
        intent.putExtra("user_name",user.getName());
        intent.putExtra("portrait", user.getPortrait());
        context.startActivity(intent);
    }

    /** Leaving the comment field (hasFocus false) closes the soft keyboard. */
    void closeKeyboard(boolean hasFocus) {
        // Only losing focus hides the keyboard; gaining focus does nothing here.
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(realInputEdit.getWindowToken(), 0);
            }
        }
    }

    /**
     * Shows the tapped image (position in files) full screen; the duration and size hints are for
     * an opening animation, which this viewer does without.
     */
    void openImageViewer(Context context, int position, int duration, int width, int height, List<UrlBean> files) {
        // A tag outside the file list is ignored. Only the tapped image's URL, resolved by
        // CmntImages.resolve, is passed to the viewer.
        if (position < 0 || position >= files.size()) {
            return;
        }
        Intent intent = new Intent(context, ViewMessageImageActivity.class);
        intent.putExtra("url", CmntImages.resolve(files.get(position).getUrl()));
        context.startActivity(intent);
    }
}
