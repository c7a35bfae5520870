/*
 * Shows one accompany post with its likes and comments, and lets a logged-in user like it, collect
 * it, comment on it or start a conversation with its author. The post arrives either whole as the
 * "data" extra or only as an "entry_id". In both cases loadDetail fetches the current entry, and
 * DetailCallback binds it and, when no post was passed in, starts the like and comment loads. Each
 * action builds a JSONObject for an ApiRequests call with its own callback that holds the activity
 * and updates its views and fields. After a like or comment succeeds, notifyRefresh tells the list
 * screen to reload and fetches the detail again so that the counts stay current.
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
import android.widget.Toast;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.PostBean;
import com.lorvalio.bean.UserBean;
import com.lorvalio.ui.LikeListActivity;
import com.lorvalio.ui.account.AccountSettingActivity;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.adapter.CommentAdapter;
import com.lorvalio.ui.community.adapter.LikeAdapter;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.TimeFormatter;
import com.lorvalio.ui.widget.KeyboardListenerRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 伙伴发布详情
 * 
 */
public class AccompanyActivityDetailActivity extends BaseActivity implements View.OnClickListener{

	ImageView backButton;

	ImageView collectButton;
	ImageView likeButton;
	ImageView shareButton;
	ImageView moreButton;
	ImageView avatarView;
	TextView nameView;
	TextView tagView;
	TextView timeView;
	TextView descView;
	TextView dateTimeView;
	TextView datePlaceView;
	TextView dateTitleView;
	
	LinearLayout footerLayout;
	LinearLayout bottomLayout;
	
	ImageView likeIcon;
	TextView likeCountView;
	TextView commentCountView;

	/**
	 * submitComment reads only realInputEdit, never this field.
	 */
	EditText inputEdit;
	EditText realInputEdit;
	Button commentButton;
	RecyclerView likeListView;
	RecyclerView commentListView;
	LikeAdapter likeAdapter;
	CommentAdapter commentAdapter;
	RelativeLayout likeListLayout;
	RelativeLayout commentListLayout;
	/**
	 * Null until DetailCallback delivers it when the screen was opened with an entry id only. The
	 * click paths that read it check for null first, and likePost refuses to run without it.
	 */
	PostBean post;
	
	/**
	 * Taken from the passed post when there is one, otherwise from the "entry_id" extra. Every
	 * request on this screen is keyed by it.
	 */
	String entryId;
	/**
	 * Set by bindPost to "1" for an exact "1" and to "0" for anything else, including null.
	 * collectPost sends it as it is, and CollectCallback replaces it with the state the server
	 * returns.
	 */
	String collectedFlag;
	
	KeyboardListenerRelativeLayout rootLayout;
	LinearLayout editLayout;
	
	RelativeLayout editContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accompany_activity_detail);
		initViews(this);
	};

	private void initViews(Context context) {
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		collectButton = (ImageView) findViewById(R.id.imageview_collect);
		collectButton.setOnClickListener(this);
		likeButton = (ImageView) findViewById(R.id.imageview_title_like);
		likeButton.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.imageview_share);
		shareButton.setOnClickListener(this);
		// Share and more are hidden on this screen.
		shareButton.setVisibility(View.GONE);
		moreButton = (ImageView) findViewById(R.id.imageview_more);
		moreButton.setVisibility(View.GONE);
		moreButton.setOnClickListener(this);
		
		avatarView = (ImageView)findViewById(R.id.imageview_avatar);
		avatarView.setOnClickListener(this);
		nameView = (TextView)findViewById(R.id.textview_name);
		nameView.setOnClickListener(this);
		tagView = (TextView)findViewById(R.id.textview_tag);
		timeView = (TextView)findViewById(R.id.textview_time);
		descView=(TextView)findViewById(R.id.textview_desc);
		
		dateTitleView=(TextView)findViewById(R.id.textview_date_title);
		datePlaceView=(TextView)findViewById(R.id.textview_date_place);
		dateTimeView=(TextView)findViewById(R.id.textview_date_time);
		
		likeIcon = (ImageView)findViewById(R.id.imageview_like);
		likeCountView = (TextView)findViewById(R.id.textview_like);
		commentCountView = (TextView)findViewById(R.id.textview_comments);
		inputEdit = (EditText)findViewById(R.id.edittext_input);
		realInputEdit = (EditText)findViewById(R.id.edittext_input_real);
		realInputEdit.setOnFocusChangeListener(new FocusListener(this));
		commentButton = (Button)findViewById(R.id.button_comment);
		// This button opens a conversation with the author rather than posting a comment; see the
		// button_comment case in onClick.
		commentButton.setText(getResources().getString(R.string.go_together));
		commentButton.setOnClickListener(this);
		
		likeListLayout = (RelativeLayout)findViewById(R.id.relativelayout_like_list);
		// Replaced further down by LikeListClickListener, because a view keeps only its last click
		// listener.
		likeListLayout.setOnClickListener(this);
		commentListLayout = (RelativeLayout)findViewById(R.id.relativelayout_comment_list);
		commentListLayout.setOnClickListener(this);
		
		// A passed post is not bound straight away: its likes and comments start loading at once,
		// and the header fills in when DetailCallback returns.
		post = (PostBean)getIntent().getSerializableExtra("data");
		if(post != null){
			entryId = post.getEntry_id();
		}else{
			entryId = getIntent().getStringExtra("entry_id");
		}
		likeListView = (RecyclerView)findViewById(R.id.recyclerview_like_horizontal);
		LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this);
		horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
		likeListView.setLayoutManager(horizontalLayoutManagaer);
		editLayout = (LinearLayout)findViewById(R.id.linearlayout_edit);
		editContainer = (RelativeLayout)findViewById(R.id.relativelayoutt_edit);
		rootLayout = (KeyboardListenerRelativeLayout)findViewById(R.id.relativelayout_details_parent);
		rootLayout.setOnSizeChangedListener(new SizeChangeListener(this));
		commentListView = (RecyclerView)findViewById(R.id.recyclerview_comment_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    	commentListView.setLayoutManager(layoutManager);
    	// Without a passed post these loads wait for DetailCallback, which runs them after its
    	// first successful response.
    	if(post != null){
    		loadLikes(entryId);
    		loadComments(entryId);
    	}
    	findViewById(R.id.relativelayout_like_list).setOnClickListener(new LikeListClickListener(this));
    	findViewById(R.id.iamgebutton_comment).setOnClickListener(this);
    	// Always fetched, even when a post was passed in, so the counts and flags shown come from
    	// the server rather than from the extra.
    	loadDetail(entryId);
	}

	
	
	/**
	 * Fills the header from one entry. DetailCallback calls it for each detail response, and
	 * LikeCallback calls it on failure to undo the count that likePost raised early.
	 */
	private void bindPost(PostBean data) {
		avatarView=(ImageView)findViewById(R.id.imageview_avatar);
		if(data.getUser_info()!=null){
			if(!TextUtils.isEmpty(data.getUser_info().getPortrait())){
				LorvalioApplication.getApplication().getImageLoder().displayImage(LorvalioApplication.getApplication().getImageUrl(data.getUser_info().getPortrait()), avatarView, LorvalioApplication.getApplication().normalOptions(R.drawable.head_default_small));
			}
			nameView.setText(data.getUser_info().getName());
		}
		timeView.setText(TimeFormatter.formatTime(data.getCreate_time()));
		String commentString = getResources().getString(R.string.comment_with_count);
    	commentCountView.setText(String.format(commentString, data.getComment()));
    	
    	// The comment count is a numeric string: "0" or empty hides the list, while "3" shows it.
    	// A value that is not a number makes parseInt throw NumberFormatException.
    	if(!TextUtils.isEmpty(data.getComment()) && (Integer.parseInt(data.getComment()) > 0)){
    		commentListView.setVisibility(View.VISIBLE);
    	}else{
    		commentListView.setVisibility(View.GONE);
    	}
    	String text = getResources().getString(R.string.like_with_count);
    	likeCountView.setText(String.format(text, data.getThumb()));
    	descView.setText(data.getContent());
    	if (data.getCollected() != null && data.getCollected().equals("1")) {
			collectButton.setBackgroundResource(R.drawable.ic_title_collection);
			collectedFlag = "1";
		}else{
			collectButton.setBackgroundResource(R.drawable.ic_title_collection_active);
			collectedFlag = "0";
		}
		// Only a thumbed post changes the icon here; for any other post the current icon is left
		// in place.
		if (data.getThumbed() != null && data.getThumbed().equals("1")) {
			likeButton.setBackgroundResource(R.drawable.ic_title_like_active);
		}
		// The content fills both the description and the date title.
		dateTitleView.setText(data.getContent());
		datePlaceView.setText(data.getOffer_place());
		tagView.setText(data.getOffer_tag());
		dateTimeView.setText(TimeFormatter.formatDateTime(data.getOffer_time()));
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:
				finish();
				break;
			case R.id.imageview_collect:
				// Collect and like send a logged-out user to LoginActivity, while the comment-list
				// case below leaves that to isLoggedIn.
				if(LorvalioApplication.getApplication().isLogin()){
					collectPost(entryId);
				}else{
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.imageview_title_like:
				if(LorvalioApplication.getApplication().isLogin()){
					likePost(entryId);
				}else{
					startActivity(new Intent(this , LoginActivity.class));
				}
				break;
			case R.id.imageview_avatar:
			case R.id.textview_name:
				// Post is null until the detail has loaded when the screen was opened with only an
				// entry id.
				if (post != null) {
					openBlogger(this,post.getUser_info());
				}
				break;
			case R.id.relativelayout_comment_list:
				if(isLoggedIn(this)){
					openCommentList();
				}
				break;
			case R.id.iamgebutton_comment:
				if(LorvalioApplication.getApplication().isLogin()){
					// A logged-in user whose account has no name is sent to account settings
					// before any comment is sent.
					if(TextUtils.isEmpty(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getName())){
						showToast(getString(R.string.plz_accomplish_info));
						startActivity(this, AccountSettingActivity.class);
					}else{
						submitComment();
					}
				}else{
					startActivity(new Intent(this, LoginActivity.class));
				}
				
				break;
			case R.id.button_comment:
				if(LorvalioApplication.getApplication().isLogin()){
					// Before the detail has loaded there is no author to start a conversation
					// with, so the tap does nothing.
					if (post == null) {
						break;
					}
					Intent intent = new Intent(this, ConversationActivity.class);
					// Uses the loaded post for the author's name, id and portrait; a null user_info
					// leaves the name and portrait extras empty.
					UserBean userInfo = post.getUser_info();
					intent.putExtra("user_name", userInfo != null ? userInfo.getName() : null);
					intent.putExtra("user_account_id", post.getUser_account_id());
					intent.putExtra("portrait", userInfo != null ? userInfo.getPortrait() : null);
					startActivity(intent);
				}else{
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
		}
	}
	/**
	 * Reached through LikeListClickListener on the like row.
	 */
	public void openLikeList(){
		Intent intent = new Intent(this,LikeListActivity.class);
		intent.putExtra("entry_id", entryId);
		startActivity(intent);
	}
	/**
	 * 点击评论查看评论列表
	 */
	public void openCommentList(){
		Intent intent = new Intent(this,CommunityCommentListActivity.class);
		intent.putExtra("entry_id", entryId);
		startActivity(intent);
	}
	/**
	 * Does nothing when the post is not loaded or is already thumbed with "1". Otherwise it shows
	 * the raised count before the request is sent: a thumb of "4" shows 5 at once. On failure
	 * LikeCallback rebinds the post, which puts 4 back.
	 */
	public void likePost(String id){
		if (post == null) {
			return;
		}
		if(!(post.getThumbed() != null && post.getThumbed().equals("1"))){
			String text = getResources().getString(R.string.like_with_count);
			likeCountView.setText(String.format(text,Integer.parseInt(post.getThumb())+1));
			LikeCallback callback = new LikeCallback(this, id);
			JSONObject params = new JSONObject();
			try {
				params.put("entry_id", id);
				params.put("thumb", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequests.thumbEntry(this, callback,params);
		}
	}
	/**
	 * The empty reply fields make this a top-level comment; the place and coordinates are sent
	 * empty.
	 */
	private void sendComment(String id, String content) {
		CommentCallback callback = new CommentCallback(this, id);
		JSONObject params = new JSONObject();
		try {
			params.put("entry_id", id);
			params.put("content", content);
			params.put("reply_entry_comment_id", "");
			params.put("reply_user_account_id", "");
			params.put("longitude", "");
			params.put("latitude", "");
			params.put("place", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.addComment(this, callback,params);
	}
	public void goBack(){
        finish();
    }
	
	/**
	 * Empty text only shows a toast, and nothing is sent.
	 */
	public void submitComment(){
		String content = realInputEdit.getText().toString();
    	if(TextUtils.isEmpty(content)){
    		showToast(getResources().getString(R.string.no_finish_content));
    	}else{
    		sendComment(entryId,content);
    	}
	}
	/**
	 * Asks for the newest ten likes; an empty last_create_time means the first page.
	 * LikeListCallback stores whichever adapter showLikes returns.
	 */
	private void loadLikes(String entryId){
		LikeListCallback callback = new LikeListCallback(this);
		JSONObject params = new JSONObject();
		try {
			params.put("entry_id", entryId);
			params.put("last_create_time", "");
			params.put("count", "10");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		ApiRequests.listThumbs(this, callback, params);
	}
	/**
	 * Same paging as loadLikes: the newest ten comments, from the first page.
	 */
	private void loadComments(String entryId){
		CommentListCallback callback = new CommentListCallback(this);
		JSONObject params = new JSONObject();
		try {
			params.put("entry_id", entryId);
			params.put("last_create_time", "");
			params.put("count", "10");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.listComments(this, callback, params);
	}
	/**
	 * Sends the current flag, so the server sees the state from before the tap; CollectCallback
	 * then stores the state the server returns.
	 */
	public void collectPost(String id){
		CollectCallback callback = new CollectCallback(this);
		JSONObject params = new JSONObject();
		try {
			params.put("entry_id", id);
			params.put("collected", collectedFlag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.collectEntry(this, callback, params);
	}
	
	/**
	 * The list screen's RefreshReceiver clears its cursor and reloads. The detail reload then
	 * rebinds this screen, but DetailCallback does not reload likes or comments here because post
	 * is already set, so the like and comment callbacks reload their own list before calling this.
	 */
	final void notifyRefresh(){
		//通知刷新本列表
    	LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_ACCOMPANY_LIST"));
    	//刷新详情
    	loadDetail(entryId);
	}
	private void loadDetail(String id){
		DetailCallback callback = new DetailCallback(this);
		JSONObject params = new JSONObject();
		try {
			params.put("entry_id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.getEntryDetail(this, callback, params);
	}
	/**
	 * Callers pass post.getUser_info(); the account id, name and portrait are forwarded to
	 * BloggerInfoActivity.
	 */
	private void openBlogger(Context context , UserBean user){
		Intent intent = new Intent(context,BloggerInfoActivity.class);
		intent.putExtra("user_account_id", user.getUser_account_id());
		intent.putExtra("user_name", user.getName());
		intent.putExtra("portrait", user.getPortrait());
		context.startActivity(intent);
	}

	/** Leaving the comment field closes the keyboard. */
	static class FocusListener extends PostDetailParts.KeyboardHider {
		FocusListener(AccompanyActivityDetailActivity activity) {
			super(activity);
		}
	}

	/** When the keyboard opens, the real comment field is shown and focused. */
	static class SizeChangeListener extends PostDetailParts.InputShower {
		SizeChangeListener(AccompanyActivityDetailActivity activity) {
			super(activity.editLayout, activity.realInputEdit);
		}
	}

	/** The like row opens the whole like list. */
	static class LikeListClickListener implements View.OnClickListener {
		private final AccompanyActivityDetailActivity activity;

		LikeListClickListener(AccompanyActivityDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openLikeList();
		}
	}

	/** Liked: the icon turns active and the likes and counts are loaded again. */
	static class LikeCallback extends BaseHttpClient {
		private final AccompanyActivityDetailActivity activity;
		private final String entryId;

		LikeCallback(AccompanyActivityDetailActivity activity, String entryId) {
			this.activity = activity;
			this.entryId = entryId;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			PostDetailParts.liked(activity, activity.likeButton, activity.post);
			// Likes are reloaded here because the detail reload in notifyRefresh does not reload
			// them once post is set.
			activity.loadLikes(entryId);
			activity.notifyRefresh();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			PostDetailParts.toast(activity, R.string.like_fail);
			// Rebinding from the unchanged post restores the like count that likePost raised
			// before the request.
			activity.bindPost(activity.post);
		}
	}

	/** Commented: the field is emptied and the comments and counts are loaded again. */
	static class CommentCallback extends BaseHttpClient {
		private final AccompanyActivityDetailActivity activity;
		private final String entryId;

		CommentCallback(AccompanyActivityDetailActivity activity, String entryId) {
			this.activity = activity;
			this.entryId = entryId;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			PostDetailParts.commented(activity, activity.realInputEdit, activity.inputEdit);
			// Comments are reloaded here for the same reason the like callback reloads likes.
			activity.loadComments(entryId);
			activity.notifyRefresh();
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			PostDetailParts.commentFailed(activity, responseString);
		}
	}

	/** The newest likes fill the avatar row; the row hides when there is none. */
	static class LikeListCallback extends BaseHttpClient {
		private final AccompanyActivityDetailActivity activity;

		LikeListCallback(AccompanyActivityDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			activity.likeAdapter = PostDetailParts.showLikes(activity, activity.likeAdapter, activity.likeListView, responseString);
		}
	}

	/** The newest comments fill the comment list; it hides when there is none. */
	static class CommentListCallback extends BaseHttpClient {
		private final AccompanyActivityDetailActivity activity;

		CommentListCallback(AccompanyActivityDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			activity.commentAdapter = PostDetailParts.showComments(activity, activity.commentAdapter, activity.commentListView, responseString);
		}
	}

	/** The server's new collected state is shown (icon, flag and a message). */
	static class CollectCallback extends BaseHttpClient {
		private final AccompanyActivityDetailActivity activity;

		CollectCallback(AccompanyActivityDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			activity.collectedFlag = PostDetailParts.collected(activity, activity.collectButton, responseString);
			// Keeping post in step means a later bindPost, for example after a failed like, shows
			// the new collected state instead of the old one.
			if (activity.post != null) {
				activity.post.setCollected(activity.collectedFlag);
			}
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			PostDetailParts.toast(activity, R.string.collect_failed);
		}
	}

	/**
	 * The entry as the server has it now is shown; a screen opened with only the entry id gets
	 * its post here and then loads the likes and comments.
	 */
	static class DetailCallback extends BaseHttpClient {
		private final AccompanyActivityDetailActivity activity;

		DetailCallback(AccompanyActivityDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			// The response's data part is serialized again and parsed into a PostBean; a null bean
			// leaves the screen and post unchanged.
			PostInfoParser parser = new PostInfoParser(CmntJson.data(responseString).toJSONString());
			PostBean bean = parser.getPost();
			if (bean == null) {
				return;
			}
			// Read before post is replaced. It is true only for the first response on a screen
			// opened without a post, and it triggers the one-time like and comment loads.
			boolean first = activity.post == null;
			activity.post = bean;
			activity.bindPost(bean);
			if (first) {
				activity.loadLikes(activity.entryId);
				activity.loadComments(activity.entryId);
			}
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			// The server's response string is shown to the user as it is.
			Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();
		}
	}
}
