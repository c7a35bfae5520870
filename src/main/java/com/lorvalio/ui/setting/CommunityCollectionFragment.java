/*
 * Shows the user's saved community posts as a pull-to-refresh list that loads ten entries per
 * request. onCreateView binds the adapter to the model's list and registers a local broadcast
 * receiver. onResume and that broadcast call loadFirstPage, and reaching the list end calls
 * loadMore with the lastCreateTime cursor. The paging hooks overridden here parse entries, redraw
 * rows and keep the last row's create time. A tap turns the entry's BlogBean into a PostBean and
 * opens one of three detail screens chosen by the post's category.
 */
package com.lorvalio.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.BlogBean;
import com.lorvalio.bean.PostBean;
import com.lorvalio.ui.adapter.CommunityCollectionAdapter;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.community.AccompanyActivityDetailActivity;
import com.lorvalio.ui.community.CommodityShareDetailActivity;
import com.lorvalio.ui.community.ExperienceDetailActivity;
import com.lorvalio.ui.model.CommunityCollectionEntry;
import com.lorvalio.ui.model.CommunityCollectionModel;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityCollectionFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    /**
     * Owns the entry list. The adapter wraps that same list, so the model must fill it in place
     * for notifyDataSetChanged in showRows to show anything.
     */
    CommunityCollectionModel model = new CommunityCollectionModel();
    /** The paging this fragment shares with the other collection fragments. */
    final CollectionPaging<CommunityCollectionEntry> paging = new CollectionPaging<CommunityCollectionEntry>(this, model) {
        @Override
        java.util.List<CommunityCollectionEntry> parse(org.json.JSONArray list) {
            return CommunityCollectionEntry.parseJson(list);
        }

        @Override
        void showRows() {
            java.util.List<CommunityCollectionEntry> rows = model.getList();
            // After a first page of ten entries this holds the tenth entry's create time, which
            // loadMore sends as last_create_time. An empty list resets it to null.
            lastCreateTime = rows.isEmpty() ? null : rows.get(rows.size() - 1).getCreate_time();
            adapter.notifyDataSetChanged();
            if (model.getStatus() == CURRENT_STAT_MORE) {
                footerLoadingView.setVisibility(View.VISIBLE);
            } else {
                footerLoadingView.setVisibility(View.GONE);
            }
            if (rows.isEmpty()) {
                showEmptyView(R.drawable.ic_bee_default, R.string.collection_prompt_community);
            }
        }

        @Override
        void showMessage(String msg) {
            displayMsg(msg);
        }

        @Override
        void finishLoading() {
            stopLoading();
        }

        @Override
        boolean isLoggedIn() {
            // The outer class name routes the call to the fragment's own login check, not back
            // into this hook.
            return CommunityCollectionFragment.this.isLoggedIn();
        }

        @Override
        void reload() {
            loadFirstPage();
        }
    };
    CommunityCollectionAdapter adapter;
    View emptyView;
    /**
     * Last shown entry's create time, null when nothing is loaded.
     */
    String lastCreateTime;
    private CommunityRefreshReceiver refreshReceiver;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the article collection layout, so this code depends on the mylist id in that
        // layout.
        View view = inflater.inflate(R.layout.fragment_article_collection, container, false);

        bmbListView = (BmbListView) view.findViewById(R.id.mylist);
        adapter = new CommunityCollectionAdapter(getActivity(), model.getList());
        bmbListView.setAdapter(adapter);
        bmbListView.setOnItemClickListener(this);
        bmbListView.setOnLastItemVisibleListener(this);
        bmbListView.setOnRefreshListener(this);
        bmbListView.setShowIndicator(false);
        footerLoadingView = bmbListView.getFooterLoadingView();
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty_collection, null);

        // Registered once per fragment instance. The null check keeps a recreated view from adding
        // a second receiver for the same fragment.
        if(refreshReceiver == null){
            refreshReceiver = new CommunityRefreshReceiver();
            // Listens on its own action, so broadcasts on the article refresh action do not reload
            // this list.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("BROADCAST_RECEIVER_COLLECTION_COMMUNITY"));
        }
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registration in onCreateView, so the receiver lives for the
        // whole fragment rather than for each view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    /**
     * Created at construction, before onCreateView, and reused by every showEmptyView call.
     */
    private View.OnClickListener emptyClickListener = new CommunityEmptyViewClickListener(this);

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen reloads from the first page, so changes made elsewhere show
        // up.
        loadFirstPage();
    }

    private void showEmptyView(int imgResId, int txtResId) {
        ImageView iv_notice = (ImageView) emptyView.findViewById(R.id.iv_notice);
        iv_notice.setImageResource(imgResId);
        iv_notice.setOnClickListener(emptyClickListener);
        TextView tv_notice = (TextView) emptyView.findViewById(R.id.tv_notice);
        tv_notice.setText(getResources().getString(txtResId));
        bmbListView.setEmptyView(emptyView);
    }

    @Override
    protected void loadFirstPage() {
        if(isLoggedIn()){
            // Pull-from-start allows refresh by pulling down only. Further pages come from the
            // last-item callback.
            bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            httpClient = new CommunityRefreshHandler(this);

            JSONObject jo = new JSONObject();
            try {
                jo.put("count", "10");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequests.requestCommunityCollections(getActivity(), httpClient, jo);
        }else {
            // When signed out, pulling is disabled, the community prompt is shown, and any refresh
            // in progress is stopped.
            bmbListView.setMode(PullToRefreshBase.Mode.DISABLED);
            showEmptyView(R.drawable.ic_bee_default, R.string.collection_prompt_community);
            stopLoading();
        }
    }

    @Override
    protected void loadMore() {
        // Status CURRENT_STAT_FULL from the model stops paging. Any other value requests the next 10 entries
        // after lastCreateTime.
        if(model.getStatus() != CURRENT_STAT_FULL){
            httpClient = new CommunityLoadMoreHandler(this);

            JSONObject jo = new JSONObject();
            try {
                jo.put("count", "10");
                // A null lastCreateTime removes the key from the JSONObject. The request is then
                // equal to a first-page request.
                jo.put("last_create_time", lastCreateTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequests.requestCommunityCollections(getActivity(), httpClient, jo);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the id argument, not position, as the adapter index. This holds only while item ids
        // equal row indexes.
        CommunityCollectionEntry entry = (CommunityCollectionEntry)adapter.getItem((int)id);
        BlogBean bb = entry.getBlogBean();
        // Converted once, before the switch, because each detail screen takes a PostBean under the
        // key data.
        PostBean pb = BlogBean.transBlogBeanToPostBean(bb);
        // Category 1 opens the commodity share detail, 2 the experience detail and 3 the accompany
        // activity detail. Any other value ignores the tap.
        switch (bb.getCategory()){
            case 1:
                Intent intent = new Intent(getActivity(), CommodityShareDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", pb);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case 2:
                Intent intent2 = new Intent(getActivity(), ExperienceDetailActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("data", pb);
                intent2.putExtras(bundle2);
                getActivity().startActivity(intent2);
                break;
            case 3:
                Intent intent3 = new Intent(getActivity(), AccompanyActivityDetailActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("data", pb);
                intent3.putExtras(bundle3);
                getActivity().startActivity(intent3);
                break;
            default:
                break;
        }
    }
    class CommunityRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on the community action restarts from the first page.
            loadFirstPage();
        }
    }

    /** First page of the collection. */
    static class CommunityRefreshHandler extends CollectionPaging.PageHandler {
        CommunityRefreshHandler(CommunityCollectionFragment fragment) {
            super(fragment.paging, true);
        }
    }

    /** Next page of the collection, after lastCreateTime. */
    static class CommunityLoadMoreHandler extends CollectionPaging.PageHandler {
        CommunityLoadMoreHandler(CommunityCollectionFragment fragment) {
            super(fragment.paging, false);
        }
    }

    /** A tap on the empty view: the login screen when signed out, else the list again. */
    static class CommunityEmptyViewClickListener extends CollectionPaging.EmptyClickListener {
        CommunityEmptyViewClickListener(CommunityCollectionFragment fragment) {
            super(fragment.paging);
        }
    }
}
