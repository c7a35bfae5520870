/*
 * Helpers the message fragments call around each page request. A response body is turned into
 * messages, and the page length is compared with the expected count to decide whether to load
 * more. Scroll events are tested for reaching the last row, and a failed request shows the reload
 * view when there is nothing to show.
 */
package com.lorvalio.ui.community.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorvalio.bean.MsgBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** What the message lists (community and system messages) do alike with their pages. */
final class MsgListParts {

    private MsgListParts() {
    }

    /** The messages of a page answer (data holds an array); an empty list when there is none. */
    static List<MsgBean> parse(String body) {
        List<MsgBean> page = null;
        try {
            // optString gives "" when the data field is missing, and only a string that starts
            // with "[" is parsed, so an object or plain text in data yields an empty page.
            String data = new JSONObject(body).optString("data", "");
            if (!TextUtils.isEmpty(data) && data.startsWith("[")) {
                page = com.alibaba.fastjson.JSON.parseArray(data, MsgBean.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return page == null ? new ArrayList<MsgBean>() : page;
    }

    /** A page as long as pageCount (and not empty) may have another after it. */
    static boolean full(List<MsgBean> page, String pageCount) {
        // An empty count means 0, so any non-empty page counts as full, and a non-numeric count
        // throws NumberFormatException. Example: with count "10", a page of 10 messages is full
        // and a page of 7 is not.
        int count = TextUtils.isEmpty(pageCount) ? 0 : Integer.parseInt(pageCount);
        return page.size() >= count && page.size() > 0;
    }

    /** Whether a scroll down has reached the last row. */
    static boolean atEnd(LinearLayoutManager layoutManager, RecyclerView.Adapter adapter, int dy) {
        // Scrolling up (dy < 0) or a layout pass (dy 0) never counts, even when the last row is
        // visible.
        return dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
    }

    /** A page failed: the reload row shows on an empty list, and the server's message. */
    static void failed(Fragment fragment, List<MsgBean> msgList, View reloadLayout, String message) {
        if (msgList.isEmpty()) {
            reloadLayout.setVisibility(View.VISIBLE);
        }
        if (fragment.getActivity() != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
