/*
 * Shows one category of articles as a pull-to-refresh list, loaded from the server ten items per
 * page. The category comes from the arguments set by newInstance. onCreateView binds the list to
 * an adapter over the entities collection and sends the first request. loadNewData asks for page
 * 1; loadMoreData asks for the page after the last one stored and stops once entities reports the
 * full state. Both handle the response the same way: parse the data object, add the articles with
 * their page count and index to entities, refresh the adapter, and post the new state to the
 * footer handler. Tapping a row opens the detail screen for that article.
 */
package com.lorvalio.ui.essay_highlight;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.adapter.EssayHightlightAdapter;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.model.EssayHightlightEntities;
import com.lorvalio.ui.model.EssayHightlightEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EssayHighlightFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * This is the argument key, and the three codes below are the category values sent as the
     * request's type field.
     */
    public static String ESSAY_HIGH_LIGHT_TYPE = "essay_high_light_type";
    public static int ESSAY_HIGH_LIGHT_EDUCATION = 1;
    public static int ESSAY_HIGH_LIGHT_SAFE = 2;
    public static int ESSAY_HIGH_LIGHT_PROTECT = 3;

    private EssayHightlightAdapter adapter;
    /**
     * Holds every page loaded so far along with the paging state; the adapter reads its entity
     * list directly.
     */
    private EssayHightlightEntities entities = new EssayHightlightEntities();

    private int dataType;

    /**
     * The list installs this view only after a first-page response reports a page count of 0.
     */
    View emptyView;

    public static EssayHighlightFragment newInstance(int highlightType){
        EssayHighlightFragment fragment = new EssayHighlightFragment();
        Bundle args = new Bundle();
        args.putInt(ESSAY_HIGH_LIGHT_TYPE, highlightType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_essay_highlight, container, false);
        bmbListView = (BmbListView) view.findViewById(R.id.mylist);
        // Falls back to the education category when there are no arguments or the key is missing.
        dataType = getArguments() != null ?getArguments().getInt(ESSAY_HIGH_LIGHT_TYPE, ESSAY_HIGH_LIGHT_EDUCATION):ESSAY_HIGH_LIGHT_EDUCATION;
        // The adapter is built over the list returned by getEntity. New rows therefore appear only
        // through changes entities makes to that same list, followed by notifyDataSetChanged.
        adapter = new EssayHightlightAdapter(getActivity(), entities.getEntity());
        bmbListView.setAdapter(adapter);
        bmbListView.setOnItemClickListener(this);
        // Passing this for both listeners relies on BaseFragment implementing the last-item and
        // refresh listener interfaces.
        bmbListView.setOnLastItemVisibleListener(this);
        bmbListView.setOnRefreshListener(this);
        // Only pulling from the top is enabled; reaching the end of the list is handled by the
        // last-item-visible listener instead.
        bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        bmbListView.setShowIndicator(false);

        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty_essay,null);
        footer=bmbListView.getFooterLoadingView();
        // The first load runs as soon as the view is built, each time onCreateView is called.
        loadNewData(dataType);
        return view;
    }

    @Override
    protected void loadNewData() {
        loadNewData(dataType);
    }

    /**
     * The parameter shadows the field; when called from this class both hold the same value.
     */
    private void loadNewData(int dataType){

        // Overwrites the shared httpClient field, which loadMoreData also replaces, so the field
        // always holds the most recently built request handler.
        httpClient = new BaseHttpClient(){

            @Override
            public void onStart() {
                if (!getActivity().isFinishing() && progressDialog != null){
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                // Ends the refresh gesture before closing the dialog. Any exception from dismiss
                // is discarded, so this callback always returns normally.
                onFinishedRefresh();
                try{
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }catch (Exception e){}
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {

                try {

                    // The data field is read as a string and parsed again. If it is absent,
                    // optString gives an empty string, new JSONObject throws, and the catch below
                    // only logs, leaving the list as it was.
                    String data = new JSONObject(responseString).optString("data", "");
                    JSONObject json = new JSONObject(data);
                    // pagecount defaults to 0 and pageindex to 1 when missing, so a reply without
                    // pagecount also shows the empty view.
                    int pageCount =json.optInt("pagecount", 0);
                    int currentPageIndex =json.optInt("pageindex",1);
                    if (pageCount == 0) {
                        bmbListView.setEmptyView(emptyView);
                    }
                    ArrayList<EssayHightlightEntry> tmpList = EssayHightlightEntities.parseJson(json.optJSONArray("articles"));
                    entities.addList(tmpList,pageCount,currentPageIndex);
                    adapter.notifyDataSetChanged();
                    // The footer handler receives the current state from entities as the message
                    // code, for example CURRENT_STAT_FULL once no further page will be requested.
                    Message msg = footerRefresher.obtainMessage();
                    msg.what = entities.getCurrentStat();
                    footerRefresher.sendMessage(msg);
                    onStartRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, String responseString) {
                // The failure body is shown as the message to the user.
                displayMsg(responseString);
            }
        };

        JSONObject json = new JSONObject();

        try {
            String user_account_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
            String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id();
            String birthday = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday();

            // Page 1 is sent as a string here, while loadMoreData sends an integer; both ask for
            // 10 items per page.
            json.put("pageindex", "1");
            json.put("pagesize", "10");
            json.put("user_account_id", user_account_id);
            json.put("user_child_id", user_child_id);
            json.put("birthday", birthday);
            json.put("type", dataType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.E1_requestArticleList(getActivity(), httpClient, json);
    }

    @Override
    protected void loadMoreData() {

        // Stat CURRENT_STAT_FULL comes from entities; when it is set, no further page is requested.
        if(entities.getCurrentStat()==CURRENT_STAT_FULL){
            return;
        }
        // These callbacks match those in loadNewData, except that the success path never installs
        // the empty view.
        httpClient = new BaseHttpClient(){

            @Override
            public void onStart() {

                if (!getActivity().isFinishing() && progressDialog != null){
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                onFinishedRefresh();
                try{
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }catch (Exception e){}
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {


                try {
                    JSONObject object = new JSONObject(responseString);
                    String data =object.optString("data","");
                    JSONObject json = new JSONObject(data);
                    ArrayList<EssayHightlightEntry> tmpList = EssayHightlightEntities.parseJson(json.optJSONArray("articles"));

                    int pageCount =json.optInt("pagecount", 0);
                    int currentPageIndex =json.optInt("pageindex",1);

                    // Page count and index from this reply update the paging state that the next
                    // loadMoreData call reads.
                    entities.addList(tmpList,pageCount,currentPageIndex);
                    adapter.notifyDataSetChanged();
                    Message msg = footerRefresher.obtainMessage();
                    msg.what = entities.getCurrentStat();
                    footerRefresher.sendMessage(msg);
                    onStartRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                displayMsg(responseString);
            }
        };

        JSONObject json = new JSONObject();
        try {
            String user_account_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
            String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id();
            String birthday = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday();

            // Requests the page after the last one stored. For example, with index 2 stored, page
            // 3 is requested.
            int curent = entities.getCurrentPageIndex()+1;
            json.put("pageindex", curent);
            json.put("pagesize", "10");
            json.put("user_account_id", user_account_id);
            json.put("user_child_id", user_child_id);
            json.put("birthday", birthday);
            json.put("type", dataType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.E1_requestArticleList(getActivity(), httpClient, json);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the row id rather than the position, so this relies on the adapter's getItemId
        // returning the index into its data. The position counts from the top of the list view,
        // header rows included.
        int p = (int)id  ;
        EssayHightlightEntry entry = (EssayHightlightEntry)adapter.getItem(p);
        Intent intent  = new Intent(getActivity(),EssayHightlightDetailActivity.class);
        // The detail screen receives the article id under the extra key extral_id.
        intent.putExtra("extral_id",entry.getArticle_id());
        startActivity(intent);
    }
}
