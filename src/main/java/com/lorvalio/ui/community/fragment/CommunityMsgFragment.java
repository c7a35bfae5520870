/*
 * Community message list with cursor paging. Each request sends a page size and the id of the last
 * message already shown, and MsgListCallback either replaces the list (when the cursor is empty)
 * or appends to it. A first page also asks the Rong IM client for private conversations; these
 * arrive separately and go to the top of the same list as chat rows. Pull-to-refresh, a tap on the
 * no-data view and a local refresh broadcast (after 500 ms) all reset the cursor. Scrolling to the
 * last row asks for the next page while hasMore is true and no request is in flight. A tap on a
 * row parses its redirect JSON and opens the screen chosen by its type and, for type 4, its
 * category.
 */
package com.lorvalio.ui.community.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.MsgBean;
import com.lorvalio.bean.PostBean;
import com.lorvalio.bean.RedirectBean;
import com.lorvalio.bean.UserBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.community.AccompanyActivityDetailActivity;
import com.lorvalio.ui.community.CommodityShareDetailActivity;
import com.lorvalio.ui.community.CommunityManageActivity;
import com.lorvalio.ui.community.ConversationActivity;
import com.lorvalio.ui.community.ExperienceDetailActivity;
import com.lorvalio.ui.community.adapter.MsgAdapter;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.setting.FeedbackActivity;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.WebViewActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMsgFragment extends Fragment implements View.OnClickListener{
    LinearLayoutManager layoutManager;
    RecyclerView msgRecyclerView;
    RelativeLayout reloadLayout,noDataLayout;
    SwipeRefreshLayout refreshLayout;
    /**
     * Paging cursor: the user_message_id of the last row of the latest page received; null or
     * empty means the next request is for the first page.
     */
    String lastMessageId;
    /**
     * Sent as the request's count and also passed to MsgListParts.full to decide hasMore.
     */
    String pageCount = "15";
    /**
     * redirectType and redirect keep the values of the last clicked message that had a redirect,
     * so a message without one is handled with those leftover values.
     */
    int redirectType = 0;
    RedirectBean redirect;
    CommunityMsgRefreshReceiver refreshReceiver;
    MsgAdapter msgAdapter;

    List<MsgBean> msgList = new ArrayList<>();
    /**
     * Chat rows built from IM conversations, kept apart so they can be cleared before each fetch
     * and then inserted at the head of msgList.
     */
    List<MsgBean> conversationList = new ArrayList<>();
    /**
     * Set to 1 after a first page, then increased by one for each appended page.
     */
    int page;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_msg, container, false);
        msgRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_listview_community_msg);
        layoutManager = new LinearLayoutManager(getActivity());
        msgRecyclerView.setLayoutManager(layoutManager);
        reloadLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_reload);
        reloadLayout.setOnClickListener(this);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        noDataLayout.setOnClickListener(new NoDataClickListener(CommunityMsgFragment.this));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshListener(CommunityMsgFragment.this));
        // The adapter holds msgList itself, so the callbacks change that list in place and call
        // notifyDataSetChanged rather than handing the adapter a new list.
        msgAdapter = new MsgAdapter(getActivity(), msgList);
        msgAdapter.setAdapterClickListener(new MsgAdapterClickListener(CommunityMsgFragment.this));
        msgRecyclerView.setAdapter(msgAdapter);
        msgRecyclerView.setOnScrollListener(new MsgScrollListener(CommunityMsgFragment.this));
        // Runs each time the view is created, using whatever cursor is left from before.
        loadMessages();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once per fragment instance, even if the view is recreated; onDestroy removes
        // it.
        if (refreshReceiver == null) {
            refreshReceiver = new CommunityMsgRefreshReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("BROADCAST_RECEIVER_REFRESH_NOTIFICATION_COMMUNITY_MSG"));
        }
    }

    class CommunityMsgRefreshReceiver extends BroadcastReceiver{
        public CommunityMsgRefreshReceiver(){}
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Handler binds to the thread running onReceive, which is the main thread for
            // LocalBroadcastManager, so the reload runs on the UI thread 500 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new DelayedRefreshTask(CommunityMsgRefreshReceiver.this), 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relativelayout_reload://重新加载
                // Asks again with the current cursor, so after a failure the same page that failed
                // is requested.
                loadMessages();
                break;
            default:
                break;
        }
    }

    /**
     * 加载消息列表
     */
    final void loadMessages(){
        MsgListCallback callback = new MsgListCallback(CommunityMsgFragment.this);
        JSONObject object = new JSONObject();
        try{
            if(!TextUtils.isEmpty(pageCount)){
                object.put("count",pageCount);
            }
            // A missing cursor is sent as an empty string, not left out.
            if(TextUtils.isEmpty(lastMessageId)){
                object.put("last_user_message_id","");
            }else{
                object.put("last_user_message_id",lastMessageId);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        ApiRequests.fetchMessages(getActivity(), callback, object);
    }

    /**
     * 点击items中的button处理逻辑
     */
    final void handleMessageClick(MsgBean bean){
        // Only a non-empty redirect replaces the stored values; its type must be an integer
        // string, or parseInt throws NumberFormatException.
        if(bean.getRedirect() != null && !TextUtils.isEmpty(bean.getRedirect())){
            redirect = com.alibaba.fastjson.JSONObject.parseObject(bean.getRedirect(), RedirectBean.class);
            redirectType = Integer.parseInt(redirect.getType());
        }
        switch (redirectType){
            // If no message has had a redirect yet, redirectType is 0 and redirect is null, so
            // nothing is opened.
            case 0:
                if (redirect == null) {
                    break;
                }
                // Opens the redirect's href in the web view, titled with the app name.
                Intent clickIntent = new Intent(getActivity(), WebViewActivity.class);
                clickIntent.putExtra("extral_title",getResources().getString(R.string.app_name));
                clickIntent.putExtra("extral_web_url",redirect.getHref());
                startActivity(clickIntent);
                break;
            case 1:
                // Types 1 to 3 open the main screen, passing the same number as its "type" extra.
                Intent intent1 = new Intent(getActivity(), MainInterfaceActivity.class);
                intent1.putExtra("type",1);
                startActivity(intent1);
                break;
            case 2:
                Intent intent2 = new Intent(getActivity(), MainInterfaceActivity.class);
                intent2.putExtra("type",2);
                startActivity(intent2);
                break;
            case 3:
                Intent intent3 = new Intent(getActivity(), MainInterfaceActivity.class);
                intent3.putExtra("type",3);
                startActivity(intent3);
                break;
            case 4:
                // Posts and chats need a logged-in user; without one, only the login screen opens
                // and the click is not carried out afterwards.
                if(!LorvalioApplication.getApplication().isLogin()){
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }else{
                    // category chooses the detail screen: a value outside 1 to 4 opens nothing,
                    // and a non-integer throws.
                    int category = Integer.parseInt(redirect.getCategory());
                    // The detail screens receive a PostBean holding only the entry id and the
                    // message's create time, with the current user's portrait, name and account id
                    // as its author.
                    PostBean bean1 = new PostBean();
                    bean1.setEntry_id(redirect.getEntry_id());
                    bean1.setCreate_time(bean.getCreate_time());
                    UserBean me = new UserBean();
                    me.setPortrait(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getPortrait());
                    me.setName(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getName());
                    me.setUser_account_id(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
                    bean1.setUser_info(me);
                    switch (category){
                        case 1:
                            //商品分享详情
                            Intent i = new Intent(getActivity(), CommodityShareDetailActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("data", bean1);
                            i.putExtras(b);
                            getActivity().startActivity(i);
                            break;
                        case 2:
                            //生活体验详情
                            Intent it = new Intent(getActivity(), ExperienceDetailActivity.class);
                            Bundle b1 = new Bundle();
                            b1.putSerializable("data", bean1);
                            it.putExtras(b1);
                            getActivity().startActivity(it);
                            break;
                        case 3:
                            //拼单消息详情
                            Intent i1 = new Intent(getActivity(), AccompanyActivityDetailActivity.class);
                            Bundle b2 = new Bundle();
                            b2.putSerializable("data", bean1);
                            i1.putExtras(b2);
                            getActivity().startActivity(i1);
                            break;
                        case 4:
                            //私信详情
                            Intent chatIntent = new Intent(getActivity(), ConversationActivity.class);
                            // Chat rows from ConversationListCallback arrive here with the
                            // conversation title as their name; an empty name falls back to the
                            // unknown-name string.
                            String username =  TextUtils.isEmpty(bean.getSend_user_info().getName()) ? getResources().getString(R.string.unknown_name) : bean.getSend_user_info().getName();
                            chatIntent.putExtra("user_name", username);
                            chatIntent.putExtra("user_account_id", bean.getSend_user_info().getUser_account_id());
                            chatIntent.putExtra("portrait",bean.getSend_user_info().getPortrait());
                            startActivity(chatIntent);
                            break;
                    }
                }
                break;
            case 5:
                //无动作
                break;
            case 6:
                if(!LorvalioApplication.getApplication().isLogin()){
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }else{
                    //意见反馈
                    Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(feedbackIntent);
                }
                break;
            case 7:
                //进入小区
                Intent communityIntent = new Intent(getActivity(), CommunityManageActivity.class);
                // Types 7 and 8 each pass a single id from the stored redirect to their screen.
                communityIntent.putExtra("courtyard_id",redirect.getCourtyard_id());
                startActivity(communityIntent);
                break;
            case 8:
                //拼单详情
                Intent activityIntent = new Intent(getActivity(), AccompanyActivityDetailActivity.class);
                activityIntent.putExtra("entry_id",redirect.getEntry_id());
                startActivity(activityIntent);
                break;
            // Any other type, including negative ones, opens the main screen with no extra.
            default:
                startActivity(new Intent(getActivity(), MainInterfaceActivity.class));
                break;
        }
    }

    final void loadConversations(){
        // Cleared before each fetch so chat rows are not collected twice; chat rows already in
        // msgList are removed only by the first-page clear.
        if(conversationList.size() > 0){
            conversationList.clear();
        }
        // Asynchronous: the result comes back through ConversationListCallback, possibly after the
        // first-page rows are already on screen.
        RongIMClient.getInstance().getConversationList(new ConversationListCallback(CommunityMsgFragment.this), Conversation.ConversationType.PRIVATE);
    }

    /** Whether the last page asked for came full, so scrolling to the end asks for the next one. */
    boolean hasMore = true;
    boolean loading = false;

    /** Back to the first page: the list is filled again from the newest message. */
    final void reloadFirstPage() {
        // Clearing the cursor is what makes the next callback a first page, because
        // MsgListCallback reads the cursor when it is constructed.
        lastMessageId = null;
        hasMore = true;
        loadMessages();
    }

    class NoDataClickListener implements View.OnClickListener {
        private final CommunityMsgFragment fragment;

        NoDataClickListener(CommunityMsgFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.reloadFirstPage();
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        private final CommunityMsgFragment fragment;

        RefreshListener(CommunityMsgFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            fragment.reloadFirstPage();
        }
    }

    class MsgAdapterClickListener implements MsgAdapter.AdapterClickListener {
        private final CommunityMsgFragment fragment;

        MsgAdapterClickListener(CommunityMsgFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, MsgBean bean, int position) {
            fragment.handleMessageClick(bean);
        }
    }

    /** At the last row, the next page is asked for (while there is one and none is on its way). */
    class MsgScrollListener extends RecyclerView.OnScrollListener {
        private final CommunityMsgFragment fragment;

        MsgScrollListener(CommunityMsgFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The loading flag blocks a second request while one is still in flight.
            if (fragment.hasMore && !fragment.loading && MsgListParts.atEnd(fragment.layoutManager, fragment.msgAdapter, dy)) {
                fragment.loadMessages();
            }
        }
    }

    /**
     * A page of messages: the first page replaces the list (private conversations first), later pages are
     * appended; a page shorter than pageCount is the last one.
     */
    class MsgListCallback extends BaseHttpClient {
        private final CommunityMsgFragment fragment;
        private final boolean firstPage;

        MsgListCallback(CommunityMsgFragment fragment) {
            this.fragment = fragment;
            // Decided when the request is built, not when it returns, so a cursor set by a later
            // reply does not change how this reply is applied.
            this.firstPage = TextUtils.isEmpty(fragment.lastMessageId);
        }

        @Override
        protected void onStart() {
            fragment.loading = true;
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            List<MsgBean> page = MsgListParts.parse(responseString);
            if (firstPage) {
                // Cleared only on success, so a failed refresh keeps the old rows.
                fragment.msgList.clear();
                // Conversations are fetched after the clear, so their rows land in front of this
                // page once they arrive.
                fragment.loadConversations();
            }
            fragment.msgList.addAll(page);
            if (page.size() > 0) {
                // The cursor moves to the last row of this page; an empty page leaves it
                // unchanged.
                fragment.lastMessageId = page.get(page.size() - 1).getUser_message_id();
            }
            fragment.hasMore = MsgListParts.full(page, fragment.pageCount);
            // For example, a first page sets 1 and two later pages make it 3.
            fragment.page = firstPage ? 1 : fragment.page + 1;
            fragment.reloadLayout.setVisibility(View.GONE);
            fragment.noDataLayout.setVisibility(fragment.msgList.isEmpty() ? View.VISIBLE : View.GONE);
            fragment.msgAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            // Showing the failure, including the reload view, is left to MsgListParts.failed;
            // loading and the spinner are reset in onFinish.
            MsgListParts.failed(fragment, fragment.msgList, fragment.reloadLayout, responseString);
        }

        @Override
        protected void onFinish() {
            // Runs after success or failure, so scrolling can ask again and the pull spinner
            // stops.
            fragment.loading = false;
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The private conversations of the IM service, as messages: a click opens the chat with the
     * other user (redirect type 4, category 4).
     */
    class ConversationListCallback extends RongIMClient.ResultCallback<List<Conversation>> {
        private final CommunityMsgFragment fragment;

        ConversationListCallback(CommunityMsgFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(List<Conversation> conversations) {
            // A null list adds nothing and leaves the current rows as they are.
            if (conversations == null) {
                return;
            }
            for (Conversation conversation : conversations) {
                MsgBean bean = new MsgBean();
                bean.setIsChat("1");
                bean.setLevel("2");
                // The content shows the unread count, so 3 unread gives "3条新消息"; with none it
                // stays empty.
                bean.setContent(conversation.getUnreadMessageCount() > 0
                        ? conversation.getUnreadMessageCount() + "条新消息" : "");
                // Sent time is in milliseconds while create_time is kept in seconds, so 1234567 ms
                // becomes "1234".
                bean.setCreate_time(String.valueOf(conversation.getSentTime() / 1000));
                // Type 4 with category 4 routes a tap on this row to the chat branch of
                // handleMessageClick, which reads the sender set below.
                bean.setRedirect("{\"type\":\"4\",\"category\":\"4\"}");
                UserBean sender = new UserBean();
                sender.setUser_account_id(conversation.getTargetId());
                sender.setName(conversation.getConversationTitle());
                bean.setSend_user_info(sender);
                fragment.conversationList.add(bean);
            }
            // Inserted at index 0, ahead of the server messages.
            fragment.msgList.addAll(0, fragment.conversationList);
            fragment.noDataLayout.setVisibility(fragment.msgList.isEmpty() ? View.VISIBLE : View.GONE);
            fragment.msgAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
        }
    }

    /** The delayed reload a refresh broadcast asks for. */
    class DelayedRefreshTask implements Runnable {
        private final CommunityMsgRefreshReceiver receiver;

        DelayedRefreshTask(CommunityMsgRefreshReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public void run() {
            // The fragment may be detached during the 500 ms delay; in that case no reload is
            // made.
            if (getActivity() != null) {
                reloadFirstPage();
            }
        }
    }
}
