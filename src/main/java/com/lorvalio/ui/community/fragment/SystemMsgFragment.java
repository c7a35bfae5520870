/*
 * System message list, paged the same way as the community list but asking for 20 rows per
 * request. The cursor is kept in lastMessageId; a first page replaces msgList and later pages are
 * appended. Unlike the community list, it has no chat rows, and its empty state is a TextView. A
 * tap parses the row's redirect and opens the chosen screen, then sends this fragment's own
 * refresh broadcast, so the list reloads from the first page 500 ms later. Pull-to-refresh and a
 * tap on the no-data text reset the cursor the same way.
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
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.MsgBean;
import com.lorvalio.bean.RedirectBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.community.CommunityManageActivity;
import com.lorvalio.ui.community.adapter.MsgAdapter;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.setting.FeedbackActivity;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.utils.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class SystemMsgFragment extends Fragment implements View.OnClickListener{
    LinearLayoutManager layoutManager;
    RecyclerView msgRecyclerView;
    RelativeLayout reloadLayout;
    TextView noDataView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Cursor for the next request: the user_message_id of the last row received; null or empty
     * requests the first page.
     */
    String lastMessageId;
    /**
     * Sent as count and passed to MsgListParts.full to set hasMore.
     */
    String pageCount = "20";
    /**
     * Both keep the values from the last clicked message that had a redirect; a row without one
     * reuses them.
     */
    int redirectType = 0;
    RedirectBean redirect;
    SystemMsgRefreshReceiver refreshReceiver;
    MsgAdapter msgAdapter;

    List<MsgBean> msgList = new ArrayList<>();
    /**
     * Set to 1 after a first page, plus one for each later page appended.
     */
    int page;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_msg, container, false);
        msgRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_listview_system_msg);
        layoutManager = new LinearLayoutManager(getActivity());
        msgRecyclerView.setLayoutManager(layoutManager);
        noDataView = (TextView)view.findViewById(R.id.textview_nodata);
        noDataView.setOnClickListener(new SystemNoDataClickListener(this));
        reloadLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_reload);
        reloadLayout.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SystemRefreshListener(this));
        msgAdapter = new MsgAdapter(getActivity(), msgList);
        msgAdapter.setAdapterClickListener(new SystemMsgAdapterClickListener(this));
        msgRecyclerView.setAdapter(msgAdapter);
        msgRecyclerView.setOnScrollListener(new SystemMsgScrollListener(this));
        // The first request is made while the view is built, using the cursor left from any
        // earlier view.
        loadMessages();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (refreshReceiver == null) {
            refreshReceiver = new SystemMsgRefreshReceiver();
            // The action string ends in a space; handleMessageClick sends the identical string,
            // and any sender must match it exactly.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("BROADCAST_RECEIVER_REFRESH_NOTIFICATION_SYSTEM_MSG "));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the once-only registration in onViewCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relativelayout_reload://重新加载
                // Uses the same cursor as before, so after a failure the page that failed is asked
                // for again.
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
        SystemMsgListCallback callback = new SystemMsgListCallback(this);
        JSONObject object = new JSONObject();
        try{
            if(!TextUtils.isEmpty(pageCount)){
                object.put("count",pageCount);
            }
            if(TextUtils.isEmpty(lastMessageId)){
                // No cursor is sent as an empty string rather than left out.
                object.put("last_user_message_id","");
            }else{
                object.put("last_user_message_id",lastMessageId);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        ApiRequests.fetchSystemMessages(getActivity(), callback, object);
    }

    /**
     * 点击items中的处理逻辑
     */
    final void handleMessageClick(MsgBean bean){
        // Only a non-empty redirect replaces the stored values; a non-integer type makes parseInt
        // throw NumberFormatException.
        if(bean.getRedirect() != null && !TextUtils.isEmpty(bean.getRedirect())){
            redirect = com.alibaba.fastjson.JSONObject.parseObject(bean.getRedirect(), RedirectBean.class);
            redirectType = Integer.parseInt(redirect.getType());
        }
        switch (redirectType){
            // Types -1 and 5 do nothing here but still reach the refresh broadcast after the
            // switch.
            case -1:
            case 5:
                //5:无动作
                break;
            case 0:
                // Type 0 with nothing ever parsed does nothing; otherwise its href opens in the
                // web view under the app name.
                if (redirect == null) {
                    break;
                }
                Intent clickIntent = new Intent(getActivity(), WebViewActivity.class);
                clickIntent.putExtra("extral_title",getResources().getString(R.string.app_name));
                clickIntent.putExtra("extral_web_url",redirect.getHref());
                startActivity(clickIntent);
                break;
            case 1:
                // Types 1 to 3 open the main screen, passing the same number as its type extra.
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
                // Types 4 and 6 need login; without it, only the login screen opens.
                if(!LorvalioApplication.getApplication().isLogin()){
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }else{
                    // Here type 4 opens the main screen with type 4, not a post or chat as in the
                    // community list.
                    Intent communityMsgIntent = new Intent(getActivity(), MainInterfaceActivity.class);
                    communityMsgIntent.putExtra("type",4);
                    startActivity(communityMsgIntent);
                }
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
                // Courtyard id taken from the stored redirect.
                communityIntent.putExtra("courtyard_id",redirect.getCourtyard_id());
                startActivity(communityIntent);
                break;
            default:
                // Any other type opens the main screen without extras.
                startActivity(new Intent(getActivity(), MainInterfaceActivity.class));
                break;
        }
        // Sent after every click, whatever the type, so the receiver above reloads the first page
        // 500 ms later.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_NOTIFICATION_SYSTEM_MSG "));
    }

    class SystemMsgRefreshReceiver extends BroadcastReceiver{
        public SystemMsgRefreshReceiver(){}
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Handler binds to the thread running onReceive, which is the main thread for
            // local broadcasts.
            Handler handler = new Handler();
            handler.postDelayed(new SystemDelayedRefreshTask(SystemMsgRefreshReceiver.this), 500);
        }
    }

    /** Whether the last page asked for came full, so scrolling to the end asks for the next one. */
    boolean hasMore = true;
    boolean loading = false;

    /** Back to the first page: the list is filled again from the newest message. */
    final void reloadFirstPage() {
        // Clearing the cursor makes the next callback treat its reply as a first page.
        lastMessageId = null;
        hasMore = true;
        loadMessages();
    }

    class SystemNoDataClickListener implements View.OnClickListener {
        private final SystemMsgFragment fragment;

        SystemNoDataClickListener(SystemMsgFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.reloadFirstPage();
        }
    }

    class SystemRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        private final SystemMsgFragment fragment;

        SystemRefreshListener(SystemMsgFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            fragment.reloadFirstPage();
        }
    }

    class SystemMsgAdapterClickListener implements MsgAdapter.AdapterClickListener {
        private final SystemMsgFragment fragment;

        SystemMsgAdapterClickListener(SystemMsgFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, MsgBean bean, int position) {
            fragment.handleMessageClick(bean);
        }
    }

    /** At the last row, the next page is asked for (while there is one and none is on its way). */
    class SystemMsgScrollListener extends RecyclerView.OnScrollListener {
        private final SystemMsgFragment fragment;

        SystemMsgScrollListener(SystemMsgFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The loading flag stops a second request while one is still in flight.
            if (fragment.hasMore && !fragment.loading && MsgListParts.atEnd(fragment.layoutManager, fragment.msgAdapter, dy)) {
                fragment.loadMessages();
            }
        }
    }

    /**
     * A page of messages: the first page replaces the list, later pages are
     * appended; a page shorter than pageCount is the last one.
     */
    class SystemMsgListCallback extends BaseHttpClient {
        private final SystemMsgFragment fragment;
        private final boolean firstPage;

        SystemMsgListCallback(SystemMsgFragment fragment) {
            this.fragment = fragment;
            // Fixed at construction, so each reply is applied according to the cursor state when
            // its request was made.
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
                // Cleared only on success; a failed refresh keeps the rows already shown.
                fragment.msgList.clear();
            }
            fragment.msgList.addAll(page);
            if (page.size() > 0) {
                // The cursor moves to this page's last row; an empty page keeps it unchanged.
                fragment.lastMessageId = page.get(page.size() - 1).getUser_message_id();
            }
            fragment.hasMore = MsgListParts.full(page, fragment.pageCount);
            fragment.page = firstPage ? 1 : fragment.page + 1;
            fragment.reloadLayout.setVisibility(View.GONE);
            // The no-data text shows when the list is still empty after this page.
            fragment.noDataView.setVisibility(fragment.msgList.isEmpty() ? View.VISIBLE : View.GONE);
            fragment.msgAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            // Showing the failure is left to MsgListParts.failed; loading and the spinner are
            // reset in onFinish.
            MsgListParts.failed(fragment, fragment.msgList, fragment.reloadLayout, responseString);
        }

        @Override
        protected void onFinish() {
            // Runs after success or failure, unlocking the next scroll request and stopping the
            // pull spinner.
            fragment.loading = false;
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    /** The delayed reload a refresh broadcast asks for. */
    class SystemDelayedRefreshTask implements Runnable {
        private final SystemMsgRefreshReceiver receiver;

        SystemDelayedRefreshTask(SystemMsgRefreshReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public void run() {
            // Skipped when the fragment has been detached during the delay.
            if (getActivity() != null) {
                reloadFirstPage();
            }
        }
    }
}
