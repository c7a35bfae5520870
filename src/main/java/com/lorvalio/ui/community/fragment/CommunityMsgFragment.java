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
import com.lorvalio.ui.community.AccompanyActivityDetailActivity;
import com.lorvalio.ui.community.CommodityShareDetailActivity;
import com.lorvalio.ui.community.CommunityManageActivity;
import com.lorvalio.ui.community.ConversationActivity;
import com.lorvalio.ui.community.ExperienceDetailActivity;
import com.lorvalio.ui.community.adapter.MsgAdapter;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.maininterface.LorvalioMainActivity;
import com.lorvalio.ui.setting.FeedbackActivity;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.WebViewActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Community message list, paged by the last message id, with pull-to-refresh and a local broadcast
 * that triggers a reload.
 */
public class CommunityMsgFragment extends Fragment implements View.OnClickListener{
    LinearLayoutManager layoutManager;
    RecyclerView msgRecyclerView;
    RelativeLayout reloadLayout,noDataLayout;
    SwipeRefreshLayout refreshLayout;
    /**
     * When this is null or empty, the request sends an empty id, which asks for the first page.
     * pageCount asks for 15 items per request.
     */
    String lastMessageId;
    String pageCount = "15";
    /**
     * Kept as a field, so a message without a redirect reuses the type and redirect of the message
     * clicked before it.
     */
    int redirectType = 0;
    RedirectBean redirect;
    CommunityMsgRefreshReceiver refreshReceiver;
    MsgAdapter msgAdapter;

    List<MsgBean> msgList = new ArrayList<>();
    List<MsgBean> conversationList = new ArrayList<>();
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
        msgAdapter = new MsgAdapter(getActivity(), msgList);
        msgAdapter.setAdapterClickListener(new MsgAdapterClickListener(CommunityMsgFragment.this));
        msgRecyclerView.setAdapter(msgAdapter);
        msgRecyclerView.setOnScrollListener(new MsgScrollListener(CommunityMsgFragment.this));
        // Loads the first page every time the view is created, before any data is cached.
        loadMessages();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check registers the receiver only once per fragment instance, even though
        // onViewCreated can run again when the view is recreated.
        if (refreshReceiver == null) {
            refreshReceiver = new CommunityMsgRefreshReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("BROADCAST_RECEIVER_REFRESH_NOTIFICATION_COMMUNITY_MSG"));
        }
    }

    class CommunityMsgRefreshReceiver extends BroadcastReceiver{
        public CommunityMsgRefreshReceiver(){}
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reload is delayed by 500 ms rather than run straight from the broadcast.
            Handler handler = new Handler();
            handler.postDelayed(new DelayedRefreshTask(CommunityMsgRefreshReceiver.this), 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy rather than onDestroyView, so the receiver stays registered
        // while only the view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relativelayout_reload://重新加载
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
            // The key is always present; an empty string stands for "from the newest".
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
        // Parses the redirect JSON. A non-numeric type makes Integer.parseInt throw.
        if(bean.getRedirect() != null && !TextUtils.isEmpty(bean.getRedirect())){
            redirect = com.alibaba.fastjson.JSONObject.parseObject(bean.getRedirect(), RedirectBean.class);
            redirectType = Integer.parseInt(redirect.getType());
        }
        switch (redirectType){
            // If no message has had a redirect yet, redirectType is 0 and redirect is null, so
            // getHref on this path fails.
            case 0:
                Intent clickIntent = new Intent(getActivity(), WebViewActivity.class);
                clickIntent.putExtra("extral_title",getResources().getString(R.string.app_name));
                clickIntent.putExtra("extral_web_url",redirect.getHref());
                startActivity(clickIntent);
                break;
            case 1:
                // Types 1 to 3 open the main screen with the same value in its "type" extra.
                Intent intent1 = new Intent(getActivity(), LorvalioMainActivity.class);
                intent1.putExtra("type",1);
                startActivity(intent1);
                break;
            case 2:
                Intent intent2 = new Intent(getActivity(), LorvalioMainActivity.class);
                intent2.putExtra("type",2);
                startActivity(intent2);
                break;
            case 3:
                Intent intent3 = new Intent(getActivity(), LorvalioMainActivity.class);
                intent3.putExtra("type",3);
                startActivity(intent3);
                break;
            case 4:
                if(!LorvalioApplication.getInstance().isLogin()){
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }else{
                    // The category selects the detail screen. The post bean is built with the
                    // redirect's entry id and the message time, and the current user is set as its
                    // author.
                    int category = Integer.parseInt(redirect.getCategory());
                    PostBean bean1 = new PostBean();
                    bean1.setEntry_id(redirect.getEntry_id());
                    bean1.setCreate_time(bean.getCreate_time());
                    UserBean me = new UserBean();
                    me.setPortrait(LorvalioApplication.getInstance().getUserManager().getUserInfo().getPortrait());
                    me.setName(LorvalioApplication.getInstance().getUserManager().getUserInfo().getName());
                    me.setUser_account_id(LorvalioApplication.getInstance().getUserManager().getUserInfo().getUser_account_id());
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
                        // Category 4 opens the private chat with the message sender; a blank
                        // sender name is shown as the "unknown" string.
                        case 4:
                            //私信详情
                            Intent chatIntent = new Intent(getActivity(), ConversationActivity.class);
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
                if(!LorvalioApplication.getInstance().isLogin()){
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
                communityIntent.putExtra("courtyard_id",redirect.getCourtyard_id());
                startActivity(communityIntent);
                break;
            case 8:
                //拼单详情
                Intent activityIntent = new Intent(getActivity(), AccompanyActivityDetailActivity.class);
                activityIntent.putExtra("entry_id",redirect.getEntry_id());
                startActivity(activityIntent);
                break;
            // Unknown types fall back to the main screen.
            default:
                startActivity(new Intent(getActivity(), LorvalioMainActivity.class));
                break;
        }
    }

    /**
     * Clears the cached list before fetching private conversations, so the callback starts from an
     * empty list.
     */
    final void loadConversations(){
        if(conversationList.size() > 0){
            conversationList.clear();
        }
        RongIMClient.getInstance().getConversationList(new ConversationListCallback(CommunityMsgFragment.this), Conversation.ConversationType.PRIVATE);
    }
}
