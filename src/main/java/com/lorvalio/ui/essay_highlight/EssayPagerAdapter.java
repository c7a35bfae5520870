/*
 * Serves prebuilt page views to a ViewPager, one per article id at the same index. instantiateItem
 * attaches the view, wires its back button to finish the hosting activity and requests the article
 * for pages not yet loaded. A successful answer is parsed from its data field, cached in entries
 * by position and written into the page's title, date, photo and web view. updateComments repeats
 * the request for every cached position so those pages refresh.
 */
package com.lorvalio.ui.essay_highlight;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.model.EssayHightlightEntry;
import com.lorvalio.ui.utils.BmbHttpTools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages of article details for EssayHighlightDetailFragmentActivity: one page view per article
 * id; a page loads its article (article/index/info) the first time it is shown.
 */
public class EssayPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<View> pageViews;
    private ArrayList<String> ids;
    private BaseHttpClient requestCallback;
    /** Articles loaded so far, by page position. */
    private SparseArray<EssayHightlightEntry> entries = new SparseArray<EssayHightlightEntry>();

    public EssayPagerAdapter(Context context, ArrayList<View> pageViews, BaseHttpClient requestCallback,
                             ArrayList<String> ids, int firstPosition) {
        this.context = context;
        this.pageViews = pageViews;
        this.requestCallback = requestCallback;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page objects are the views themselves, since instantiateItem returns the view, so an
        // identity check matches them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        // A view the pager kept may still be attached, and adding a child that already has a
        // parent throws IllegalStateException, so it is added only when detached.
        if (view.getParent() == null) {
            container.addView(view);
        }
        View back = view.findViewById(R.id.left_btn);
        // Finishing needs an Activity context; with any other context this code sets no listener
        // on the back button.
        if (back != null && context instanceof Activity) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
        }
        // Cached pages skip the request, so swiping back does not reload them; updateComments is
        // the way to refresh them.
        if (entries.get(position) == null) {
            loadArticle(position);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the view and its cached entry stay for a later instantiateItem.
        container.removeView((View) object);
    }

    /** Reloads the articles of the pages already loaded (their comment counts may have changed). */
    public void updateComments() {
        for (int i = 0; i < entries.size(); i++) {
            loadArticle(entries.keyAt(i));
        }
    }

    private void loadArticle(final int position) {
        // No request when there is no id list, the position has no id, or the id is empty.
        if (ids == null || position >= ids.size() || TextUtils.isEmpty(ids.get(position))) {
            return;
        }
        // Each call builds a new callback that captures its own position, so answers arriving out
        // of order still land on the right page.
        requestCallback = new BaseHttpClient() {
            @Override
            protected void onSuccess(int statusCode, String responseString) {
                try {
                    // The data field is read as text and parsed again. A missing field gives "",
                    // which does not parse and goes to the catch, so the page stays unloaded.
                    String data = new JSONObject(responseString).optString("data", "");
                    EssayHightlightEntry entry = EssayHightlightEntry.parseJson(new JSONObject(data));
                    entries.put(position, entry);
                    showArticle(pageViews.get(position), entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The body carries the article id and the current account's user id. A failed put is only
        // logged, and the request is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("article_id", ids.get(position));
            json.put("user_account_id", LorvalioApplication.getApplication().getAccountManager()
                    .getAccountEntity().getUser_account_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.E2_requestArticleInfo(context, requestCallback, json);
    }

    private void showArticle(View page, EssayHightlightEntry entry) {
        ((TextView) page.findViewById(R.id.tv_title)).setText(entry.getTitle());
        ((TextView) page.findViewById(R.id.tv_date)).setText(entry.getCreate_time());
        ImageView photo = (ImageView) page.findViewById(R.id.iv_photo);
        LorvalioApplication.getApplication().getImageLoder().displayImage(
                LorvalioApplication.getApplication().getQnImageUrl(entry.getImage()), photo,
                LorvalioApplication.getApplication().normalOptions(R.drawable.icon_head_male));
        WebView webView = (WebView) page.findViewById(R.id.wv1);
        // Loads the content as HTML with no base URL; null content gives an empty page.
        webView.loadDataWithBaseURL(null, entry.getContent() == null ? "" : entry.getContent(),
                "text/html", "utf-8", null);
    }
}
