/*
 * Building blocks the courtyard post list screens extend: a scroll listener that asks for the next
 * page, a join callback and a page callback. The screen and these pieces share one posts list.
 * PageCallback fills the list, the screen's adapter shows it, and NextPageListener reads only its
 * size and first row to decide when to ask again. The screen supplies the request in loadNext. It
 * keeps the cursor that moveCursor hands back and sends it with the next request.
 */
package com.lorvalio.ui.community;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorvalio.bean.PostBean;
import com.lorvalio.httpclient.BaseHttpClient;

import java.util.List;

/**
 * What the courtyard post lists (accompany activities, experiences) do alike: paging on scroll,
 * the page answers and joining the courtyard.
 */
final class PostListParts {

    private PostListParts() {
    }

    /** At the last row of a full page the next page is asked for, once per list size (a reloaded list asks again). */
    abstract static class NextPageListener extends RecyclerView.OnScrollListener {
        private final List<?> posts;
        private final int pageSize;
        private final LinearLayoutManager layoutManager;
        /**
         * The list size at the last request; -1 means none yet, so the first full page can trigger
         * one.
         */
        private int requestedAt = -1;
        /** The first row when the next page was asked for: a reloaded list holds new rows. */
        private Object requestedFirst;

        NextPageListener(List<?> posts, int pageSize, LinearLayoutManager layoutManager) {
            this.posts = posts;
            this.pageSize = pageSize;
            this.layoutManager = layoutManager;
        }

        /** Asks for the next page. */
        abstract void loadNext();

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // With pageSize 10: 10 rows with the last row visible asks once, and more scrolling at
            // 10 does nothing until the list reaches 20 or is reloaded with a different first row;
            // 15 rows means a short page came, so nothing more is asked.
            int size = posts.size();
            if (size > 0 && size % pageSize == 0 && (size != requestedAt || posts.get(0) != requestedFirst)
                    && layoutManager.findLastVisibleItemPosition() >= size - 1) {
                requestedAt = size;
                // The first row is compared by identity, so a reload that puts the same object
                // back in front does not count as new.
                requestedFirst = posts.get(0);
                loadNext();
            }
        }
    }

    /** Joined: the server's message, the screen's own change, and the courtyard screens are told. */
    abstract static class JoinCallback extends CmntCallbacks.ReportCallback {

        JoinCallback(Context context) {
            super(context);
        }

        /** The screen now offers publishing. */
        abstract void joined();

        @Override
        void done(String responseString) {
            // joined runs before the broadcast, so this screen has changed itself before the other
            // courtyard screens hear of the join.
            joined();
            // A local broadcast: only this app's receivers registered for the join action get it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(PublisherActivity.BROADCAST_RECEIVER_ACTION_JOIN_COURTYARD));
        }
    }

    /**
     * A page of posts: the first page (no cursor sent) replaces the list, later pages are
     * added; the cursor moves to the last entry shown.
     */
    abstract static class PageCallback extends BaseHttpClient {
        private final Context context;
        private final List<PostBean> posts;
        private final boolean firstPage;
        private final View reloadLayout;
        private final View noDataView;
        private final SwipeRefreshLayout refreshLayout;

        PageCallback(Context context, List<PostBean> posts, String lastEntryId, View reloadLayout, View noDataView, SwipeRefreshLayout refreshLayout) {
            this.context = context;
            this.posts = posts;
            // A null or empty cursor marks the first page; it is fixed when the callback is made,
            // so each callback serves one request.
            this.firstPage = TextUtils.isEmpty(lastEntryId);
            this.reloadLayout = reloadLayout;
            this.noDataView = noDataView;
            this.refreshLayout = refreshLayout;
        }

        /** The cursor for the next page: the last entry shown. */
        abstract void moveCursor(String lastEntryId);

        /** The list's adapter shows the posts now held; also after a failure. */
        abstract void showPosts(boolean failed);

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            List<PostBean> page = CmntJson.list(responseString, PostBean.class);
            if (firstPage) {
                // Cleared only on success, so a failed refresh keeps the old rows on screen.
                posts.clear();
            }
            posts.addAll(page);
            if (!posts.isEmpty()) {
                // The cursor becomes the last row's entry id, e.g. rows ending with entry 57 send
                // 57 next; with no rows the cursor is left as it was.
                moveCursor(posts.get(posts.size() - 1).getEntry_id());
            }
            reloadLayout.setVisibility(View.GONE);
            // The empty view shows only when no rows are held at all, not when a later page came
            // back empty.
            noDataView.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
            showPosts(false);
        }

        @Override
        protected void onFailure(int statusCode, String responseString) {
            if (posts.isEmpty()) {
                // The reload view shows only when there is nothing else to show; with rows already
                // held, only the toast reports the failure.
                reloadLayout.setVisibility(View.VISIBLE);
            }
            showPosts(true);
            Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFinish() {
            // The refresh indicator is stopped here rather than in onSuccess or onFailure, so both
            // paths share it.
            refreshLayout.setRefreshing(false);
        }
    }
}
