/*
 * Shows one user's profile page: a header with portrait, place and a message button, above a
 * pull-to-refresh list of that user's posts. onCreate, or onNewIntent when the instance is reused,
 * reads user_account_id, user_name and portrait from the intent and builds the header. It then
 * starts loadBloggerInfo and loadFirstPage; loadNextPage continues from the lastEntryId cursor.
 * Each load assigns a new handler to the shared httpClient field and passes it with the request.
 * The post handlers fill postModel, whose list backs the adapter. Tapping a post opens its detail
 * page, and the header button opens a conversation with the same user.
 */
package com.lorvalio.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.PostBean;
import com.lorvalio.ui.adapter.BloggerPostAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.CommunityDataStore;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.gc.materialdesign.views.ButtonRectangle;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BloggerInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Whose profile this is; sent in every request and compared with the logged-in account. It
     * stays null if the extra is absent.
     */
    private String userAccountId;
    private String userName;
    private String portrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to come before any content view is set, so it runs ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blogger_info);
        // A missing extra leaves its field null: the title then shows the fixed fallback text, and
        // the portrait is skipped.
        if(getIntent()!=null){
            userAccountId=getIntent().getStringExtra("user_account_id");
            userName=getIntent().getStringExtra("user_name");
            portrait = getIntent().getStringExtra("portrait");
        }
        // The loader and options have to be set before the header portrait is drawn below, and
        // before loadBloggerInfo's handler uses them.
        imageLoader = LorvalioApplication.getApplication().getImageLoder();
        displayOptions = LorvalioApplication.getApplication().normalOptions(R.drawable.head_default_small);
        ((TextView)findViewById(R.id.center_title)).setText(TextUtils.isEmpty(userName) ?"匿名" :userName);
        findViewById(R.id.left_btn).setOnClickListener(this);
        bmbListView = (BmbListView) findViewById(R.id.mylist);
        // The adapter starts from postModel's list, which is empty until loadFirstPage answers;
        // later changes reach it through adapter.setData.
        adapter = new BloggerPostAdapter(this, postModel.getList(), 10001, false);
        bmbListView.setAdapter(adapter);
        bmbListView.setOnItemClickListener(itemClickListener);
        bmbListView.setOnLastItemVisibleListener(this);
        bmbListView.setOnRefreshListener(this);
        // Only pull-down refresh is enabled; further pages are asked for through the
        // last-item-visible listener registered just above.
        bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        bmbListView.setShowIndicator(false);
        // Inflated once and reused; loadFirstPage adds it as a list header only when the first
        // page comes back empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_essay,null);
        footerLoadingView = bmbListView.getFooterLoadingView();
        // The header has no parent when inflated, so AbsListView layout params are set on it
        // before addHeaderView; without them the list would have no width or height rules for it.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_blogger_info_top,null);
        headImage = (ImageView)view.findViewById(R.id.iv_head);
        placeText=(TextView)view.findViewById(R.id.tv_place);
        callButton=(ButtonRectangle)view.findViewById(R.id.btn_call);
        callButton.setOnClickListener(this);
        headerTitle=(TextView)view.findViewById(R.id.tv_title);
        // Viewing one's own profile hides the message button and retitles the header; otherwise
        // the title keeps the layout's text.
        String myId = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
        if(!TextUtils.isEmpty(myId)&&myId.equals(userAccountId)){
            callButton.setVisibility(View.GONE);
            headerTitle.setText("我的动态");
        }
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ListView)bmbListView.getRefreshableView()).addHeaderView(view);
        // A portrait that is already an http or https URL is used as is; any other value is
        // resolved with getImageUrl. loadBloggerInfo may replace this image later.
        if(!TextUtils.isEmpty(portrait)){
            if(portrait.startsWith("http://")||portrait.startsWith("https://")){
                imageLoader.displayImage(portrait,headImage,displayOptions);
            }
            else{
                imageLoader.displayImage(LorvalioApplication.getApplication().getImageUrl(portrait),headImage,displayOptions);
            }
        }
        // Both requests start at once. Each one receives its own handler object as an argument, so
        // reassigning httpClient for the second request does not change the handler of the first.
        loadBloggerInfo();
        loadFirstPage();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance swaps in the new user, sets the title bar and header for that user as
        // onCreate does, and reloads.
        if(intent!=null){
            userAccountId=intent.getStringExtra("user_account_id");
            userName=intent.getStringExtra("user_name");
            portrait = intent.getStringExtra("portrait");
            ((TextView)findViewById(R.id.center_title)).setText(TextUtils.isEmpty(userName) ?"匿名" :userName);
            String myId = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
            boolean mine = !TextUtils.isEmpty(myId)&&myId.equals(userAccountId);
            // Unlike onCreate, both branches set the button and title, so a previous own-profile
            // view is undone. The header image is not redrawn from the new portrait extra; it
            // changes only if loadBloggerInfo returns a portrait.
            callButton.setVisibility(mine ? View.GONE : View.VISIBLE);
            headerTitle.setText(mine ? "我的动态" : getString(R.string.cmnt_his_posts));
            loadBloggerInfo();
            loadFirstPage();
        }

    }




    private ButtonRectangle callButton;
    private TextView headerTitle;
    private ImageView headImage;
    TextView placeText;
    BloggerPostAdapter adapter;
    /**
     * Holds the loaded posts plus a page index and a state; loadNextPage stops once the state is
     * STATE_FULL.
     */
    CommunityDataStore postModel = new CommunityDataStore();

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private View emptyView;
    /**
     * entry_id of the last loaded post; it is the cursor that loadNextPage sends as last_entry_id.
     */
    String lastEntryId;
    private void loadBloggerInfo(){
        // Asks for the user's info by user_account_id. On success the portrait, when non-empty, is
        // always resolved through getImageUrl, and the place text is set even when the response
        // has none.
        httpClient = new ResponseHandler(){
            @Override
            public void onSuccess(String result) {
                UserInfoBean user = JSON.parseObject(result,UserInfoBean.class);
                if(!TextUtils.isEmpty(user.getPortrait())){
                    imageLoader.displayImage(LorvalioApplication.getApplication().getImageUrl(user.getPortrait()), headImage, displayOptions);
                }
                placeText.setText(user.getPlace());
            }

        };
        JSONObject object = new JSONObject();
        try{
            // A failed put is only printed; the request is still sent.
            object.put("user_account_id",userAccountId);
        }catch(JSONException je){
            je.printStackTrace();
        }
        ApiRequests.queryUserInfo(this, httpClient, object);
    }
    /*************************** load logic ************************/
    @Override
    protected void loadFirstPage() {
        // The first page always starts at last_entry_id 0 with count 10. The spinner is stopped on
        // every response before anything is parsed.
        httpClient = new ResponseHandler(){

            @Override
            public void onSuccess(String result) {
                bmbListView.onRefreshComplete();
                if (!TextUtils.isEmpty(result)) {
                    String errorcode = JSON.parseObject(result).getJSONObject("error_info").getString("errorcode");
                    // Only errorcode "0" changes the list; any other code leaves the current rows
                    // and state as they are.
                    if(errorcode.equals("0")) {
                        CommunityList model = JSON.parseObject(result, CommunityList.class);
                        if (!model.isEmpty()) {
                            // The cursor is taken from the new page's last post before the page
                            // replaces the old contents, so paging restarts from this page.
                            lastEntryId=model.getList().get(model.getList().size()-1).getEntry_id();
                            postModel.clear();
                            postModel.addAll(model.getList());
                            if(emptyView != null && emptyView.getParent()==null){
                                ((ListView)bmbListView.getRefreshableView()).removeHeaderView(emptyView);
                            }
                            // 11988 is only a state marker. loadNextPage compares the state
                            // against CommunityDataStore.STATE_FULL.
                            postModel.setState(11988);
                            adapter.setData(postModel.getList());
                            bmbListView.setHasNextPage(postModel.getList().size()<11);

                        }else if(emptyView != null){
                            if(emptyView.getParent()==null) {
                                ((ListView)bmbListView.getRefreshableView()).addHeaderView(emptyView);
                            }
                            adapter.clear();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the spinner stops and a no-network toast shows before the base
                // handler runs.
                bmbListView.onRefreshComplete();
                showToast("啊哦~没有网络啦");
                super.onFailure(error, content);
            }
        };
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("last_entry_id", 0);
            object.put("count", "10");
            object.put("mine_user_account_id",userAccountId);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        ApiRequests.queryEntries(this, httpClient, object);

    }
    @Override
    protected void loadNextPage() {
        // Does nothing once postModel's state is STATE_FULL; the server's state for each appended
        // page decides this.
        if(postModel.getState()!=CommunityDataStore.STATE_FULL){
            httpClient = new ResponseHandler(){
                @Override
                public void onSuccess(String result) {
                    bmbListView.onRefreshComplete();
                    if (!TextUtils.isEmpty(result)) {
                        // Unlike the first page, no errorcode is checked here; any non-empty
                        // response is parsed as a list.
                        CommunityList model = JSON.parseObject(result, CommunityList.class);
                        if (!model.isEmpty()) {
                            postModel.addAll(model.getList());
                            lastEntryId=((PostBean) postModel.getList().get(postModel.getList().size()-1)).getEntry_id();
                            // The state comes from the server page, and setHasNextPage receives
                            // model.isEnd(). An empty page turns next-page loading off.
                            postModel.setState(model.getState());
                            adapter.setData(postModel.getList());
                            bmbListView.setHasNextPage(model.isEnd());
                        }else{
                            bmbListView.setHasNextPage(false);
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    bmbListView.onRefreshComplete();
                    // On failure the footer status is toggled in addition to stopping the refresh.
                    bmbListView.toggleFootStatus(true);
                    super.onFailure(error, content);
                }
            };
            org.json.JSONObject object = new org.json.JSONObject();
            try {
                // Asks for the page after postModel's current index, for example index 2 gives
                // pageindex 3. The cursor and the blogger's id are sent with it.
                object.put("pageindex", postModel.getPageIndex()+1);
                object.put("pagesize", "10");
                object.put("last_entry_id", lastEntryId);
                object.put("mine_user_account_id",userAccountId);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            ApiRequests.queryEntries(this, httpClient, object);
        }

    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position counts the list's header views, which are the profile header and
            // possibly emptyView. With one header, position 3 maps to post 2; header and
            // out-of-range taps are ignored.
            int index = position - ((ListView) bmbListView.getRefreshableView()).getHeaderViewsCount();
            if (index < 0 || index >= postModel.getList().size()) {
                return;
            }
            // CommodityShareDetailActivity reads this post back with getSerializableExtra("data").
            startActivity(new Intent(
                    BloggerInfoActivity.this,CommodityShareDetailActivity.class
            ).putExtra("data", (Serializable)postModel.getList().get(index)));
        }
    };


    @Override
    public void onClick(View v) {
        // left_btn closes the page. btn_call lives in the list header but uses this same listener.
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_call:
                // The conversation opens only if isLoggedIn passes. It reuses the extras this page
                // was opened with.
                if(isLoggedIn(this)) {
                    Intent intent = new Intent(this, ConversationActivity.class);
                    intent.putExtra("user_name",userName);
                    intent.putExtra("user_account_id",userAccountId);
                    intent.putExtra("portrait",portrait);
                    startActivity(intent);
                }

                break;

        }
    }

}
