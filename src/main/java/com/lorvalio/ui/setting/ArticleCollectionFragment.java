/*
 * Shows the signed-in user's saved articles as a pull-to-refresh list that loads ten entries per
 * request. onCreateView binds an adapter to the model's list and registers a local broadcast
 * receiver. onResume and that broadcast call loadFirstPage, and reaching the list end calls
 * loadMore. Each request gets a handler built on the shared paging object, whose hooks overridden
 * here parse the JSON entries, redraw the rows, show messages and stop the loading indicator.
 * showRows keeps the create time of the last row in lastCreateTime, and loadMore sends it as the
 * cursor for the next page.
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
import com.lorvalio.ui.adapter.ArticleCollectionAdapter;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.essay_highlight.EssayHightlightDetailActivity;
import com.lorvalio.ui.model.ArticleCollectionModel;
import com.lorvalio.ui.model.MyCollectionEntry;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCollectionFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * The adapter is handed model.getList() once, in onCreateView. showRows only calls
     * notifyDataSetChanged, so new rows appear only if the model keeps its entries in that same
     * list.
     */
    ArticleCollectionModel model = new ArticleCollectionModel();
    /** The paging this fragment shares with the other collection fragments. */
    final CollectionPaging<MyCollectionEntry> paging = new CollectionPaging<MyCollectionEntry>(this, model) {
        @Override
        java.util.List<MyCollectionEntry> parse(org.json.JSONArray list) {
            return MyCollectionEntry.parseJson(list);
        }

        @Override
        void showRows() {
            java.util.List<MyCollectionEntry> rows = model.getList();
            // This is the cursor for loadMore. With ten rows loaded, the tenth row's create time
            // is kept. An empty list gives null.
            lastCreateTime = rows.isEmpty() ? null : rows.get(rows.size() - 1).getCreate_time();
            adapter.notifyDataSetChanged();
            if (model.getStatus() == CURRENT_STAT_MORE) {
                footerLoadingView.setVisibility(View.VISIBLE);
            } else {
                footerLoadingView.setVisibility(View.GONE);
            }
            if (rows.isEmpty()) {
                showEmptyView(R.drawable.ic_bee_default, R.string.collection_prompt_article);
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
            // Qualified with the outer class so it reaches the fragment's own check instead of
            // calling this hook again.
            return ArticleCollectionFragment.this.isLoggedIn();
        }

        @Override
        void reload() {
            loadFirstPage();
        }
    };
    ArticleCollectionAdapter adapter;
    /**
     * Create time of the last shown entry, or null when the list is empty; only showRows sets it.
     */
    String lastCreateTime;

    /**
     * The null check means a second onCreateView on the same instance does not register a second
     * receiver. The receiver is created and registered once per fragment instance.
     */
    private ArticleRefreshReceiver refreshReceiver;
    View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_collection, container, false);

        bmbListView = (BmbListView) view.findViewById(R.id.mylist);
        adapter = new ArticleCollectionAdapter(getActivity(), model.getList());
        bmbListView.setAdapter(adapter);
        bmbListView.setOnItemClickListener(this);
        bmbListView.setOnLastItemVisibleListener(this);
        bmbListView.setOnRefreshListener(this);
        bmbListView.setShowIndicator(false);
        footerLoadingView = bmbListView.getFooterLoadingView();
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty_collection, null);

        if(refreshReceiver == null){
            refreshReceiver = new ArticleRefreshReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("BROADCAST_RECEIVER_REFRESH_COLLECTION"));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    /**
     * Fills the detached empty layout with the given image and text and installs it on the list. A
     * tap on the image goes to emptyClickListener.
     */
    private void showEmptyView(int imgResId, int txtResId) {
        ImageView iv_notice = (ImageView) emptyView.findViewById(R.id.iv_notice);
        iv_notice.setImageResource(imgResId);
        iv_notice.setOnClickListener(emptyClickListener);
        TextView tv_notice = (TextView) emptyView.findViewById(R.id.tv_notice);
        tv_notice.setText(getResources().getString(txtResId));
        bmbListView.setEmptyView(emptyView);
    }


    private View.OnClickListener emptyClickListener = new ArticleEmptyViewClickListener(this);

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up articles saved or removed on other screens while this
        // one was hidden.
        loadFirstPage();
    }

    @Override
    protected void loadFirstPage() {
        if (isLoggedIn()) {
            bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            httpClient = new ArticleRefreshHandler(this);

            JSONObject jo = new JSONObject();
            try {
                jo.put("count", "10");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequests.requestArticleCollections(getActivity(), httpClient, jo);
        } else {
            // When signed out, pulling is switched off, the prompt appears, and stopLoading ends
            // any refresh already in progress.
            bmbListView.setMode(PullToRefreshBase.Mode.DISABLED);
            showEmptyView(R.drawable.ic_bee_default, R.string.collection_prompt_article);
            stopLoading();
        }
    }

    @Override
    protected void loadMore() {
        // Once the model reports status CURRENT_STAT_FULL, no further page is requested. Any other status lets
        // the next page load.
        if(model.getStatus() != CURRENT_STAT_FULL){
            httpClient = new ArticleLoadMoreHandler(this);

            JSONObject jo = new JSONObject();
            try {
                jo.put("count", "10");
                // Putting a null lastCreateTime into a JSONObject removes the key instead of
                // sending a null value. The request then carries only count, the same as a first
                // page.
                jo.put("last_create_time", lastCreateTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequests.requestArticleCollections(getActivity(), httpClient, jo);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry is looked up by the id argument cast to int. It is correct only while the
        // adapter's item ids match its row indexes.
        MyCollectionEntry entry = (MyCollectionEntry)adapter.getItem((int)id);
        Intent intent = new Intent(getActivity(), EssayHightlightDetailActivity.class);
        intent.putExtra("extral_id", entry.getArticle_id());
        startActivity(intent);
    }
    /**
     * An inner class, so that any refresh broadcast on its action can call the fragment's
     * loadFirstPage.
     */
    class ArticleRefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            loadFirstPage();
        }
    }

    /** First page of the collection. */
    static class ArticleRefreshHandler extends CollectionPaging.PageHandler {
        ArticleRefreshHandler(ArticleCollectionFragment fragment) {
            // The true flag is the only difference from ArticleLoadMoreHandler; both use the same
            // paging object.
            super(fragment.paging, true);
        }
    }

    /** Next page of the collection, after lastCreateTime. */
    static class ArticleLoadMoreHandler extends CollectionPaging.PageHandler {
        ArticleLoadMoreHandler(ArticleCollectionFragment fragment) {
            super(fragment.paging, false);
        }
    }

    /** A tap on the empty view: the login screen when signed out, else the list again. */
    static class ArticleEmptyViewClickListener extends CollectionPaging.EmptyClickListener {
        ArticleEmptyViewClickListener(ArticleCollectionFragment fragment) {
            super(fragment.paging);
        }
    }
}
