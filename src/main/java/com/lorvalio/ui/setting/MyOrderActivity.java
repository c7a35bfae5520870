/*
 * Shows the signed-in user's orders in a pull-to-refresh list, one page of ten at a time.
 * loadNewData asks the server for page 1, and loadMoreData asks for the page after the one
 * entities last recorded. Both parse the returned list and pass it to showTrades, which sends one
 * trade-detail query per order. Each row is built from that detail plus the state kept from the
 * server list. Rows gather in entities, which also tracks page count and index, and
 * OrderItemAdapter shows entities.getEntity(). loadMoreData stops once entities reports
 * CURRENT_STAT_FULL.
 */
package com.lorvalio.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.MyOrderEntities;
import com.lorvalio.ui.model.MyOrderEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.BmbListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.youzan.sdk.http.engine.OnQuery;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.http.query.TradeDetailQuery;
import com.youzan.sdk.model.trade.TradeDetailModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
    /**
     * Holds the rows on screen with the page count and index last recorded; getCurrentPageIndex
     * decides the next page asked for and getCurrentStat the state sent to the footer handler.
     */
    MyOrderEntities entities = new MyOrderEntities();
    /**
     * Collects the rows of a first page as their details arrive; it is emptied at the start of
     * each loadNewData so a refresh starts from no rows.
     */
    ArrayList<MyOrderEntry> listResult = new ArrayList<MyOrderEntry>();
    OrderItemAdapter orderItemAdapter;
    /**
     * Empty-order layout, inflated once in onCreate and set as the list's empty view when the
     * server reports a page count of 0.
     */
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, since Android refuses window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        setTitleInfo(R.string.title_activity_my_order);
        findViewById(R.id.left_btn).setOnClickListener(this);
        bmbListView = (BmbListView) findViewById(R.id.mylist);
        bmbListView.setOnItemClickListener(this);
        bmbListView.setOnLastItemVisibleListener(this);
        bmbListView.setOnRefreshListener(this);
        // Only the pull from the top is enabled, so pulling up at the end of the list does
        // nothing.
        bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        bmbListView.setShowIndicator(false);
        footer = bmbListView.getFooterLoadingView();
        view = LayoutInflater.from(this).inflate(R.layout.view_empty_order, null);
        // The first page is requested as soon as the views and listeners are wired.
        loadNewData();
    }

    @Override
    protected void loadNewData() {
        listResult.clear();
        // Each call replaces httpClient with a fresh callback object, which the request built
        // below is posted with.
        httpClient = new BaseHttpClient() {
            @Override
            public void onStart() {
                // isFinishing keeps the dialog from being shown on an activity that is closing.
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.show();
                }
            }

            public void onFinish() {
                // The refresh end is signalled before the dialog is dismissed; any exception while
                // dismissing is caught, so onFinish still returns normally.
                onFinishedRefresh();
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                try {
                    // The page arrives as a JSON string under data; an absent data becomes an
                    // empty string, which new JSONObject rejects, sending the page to the catch
                    // below.
                    String data = new JSONObject(responseString).optString("data", "");
                    JSONObject json = new JSONObject(data);
                    // Missing fields default to a page count of 0 and index 1, so a reply without
                    // them is treated as an empty first page.
                    final int pageCount = json.optInt("pagecount", 0);
                    final int currentPageIndex = json.optInt("pageindex", 1);
                    if (pageCount == 0) {
                        bmbListView.setEmptyView(view);
                    }
                    // The server list supplies the trade ids and states; the shown fields are
                    // filled from each trade-detail response.
                    final List<MyOrderEntry> orderList = com.alibaba.fastjson.JSONObject.parseArray(json.optString("list"), MyOrderEntry.class);
                    showTrades(orderList, pageCount, currentPageIndex);
                    // msg.what carries the state that entities reports once the page has been
                    // handed to showTrades.
                    Message msg = footerRefresher.obtainMessage();
                    int currentStat = entities.getCurrentStat();
                    msg.what = currentStat;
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
        // Page 1 of 10 rows for the signed-in account, with the numbers sent as strings.
        JSONObject json = new JSONObject();
        try {
            String user_account_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id();
            json.put("pageindex", "1");
            json.put("pagesize", "10");
            json.put("user_account_id", user_account_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BmbHttpTools.A18_requestOrderListOfMine(MyOrderActivity.this, httpClient, json);
    }

    /**
     * Fills a page's orders from the shop's trade details (the server list holds the trade ids and
     * states); an order the shop does not confirm is dropped.
     */
    private void showTrades(List<MyOrderEntry> orderList, final int pageCount, final int currentPageIndex) {
        final int len = orderList.size();
        // Fetch the trade details of each order from Youzan
        for (int i = 0; i < len; i++) {
            // The order's state comes from the server list; the shop's details fill the rest.
            final String state = orderList.get(i).getState();
            // One detail query per order, asking only for the first sub-trade page of 5.
            new TradeDetailQuery().put("tid", orderList.get(i).getKdt_tid())
                    .put("sub_trade_page_no", 1)
                    .put("sub_trade_page_size", 5)
                    .post(new OnQuery<TradeDetailModel>() {
                        @Override
                        public void onSuccess(TradeDetailModel tradeDetailModel) {
                            // A new entry is built rather than reusing the list entry, so only the
                            // tid, state, payment, title, item id and picture path reach the row.
                            MyOrderEntry orderEntry = new MyOrderEntry();
                            orderEntry.setKdt_tid(tradeDetailModel.getTid());
                            orderEntry.setState(state);
                            orderEntry.setPrice(tradeDetailModel.getPayment() + "");
                            orderEntry.setOrderName(tradeDetailModel.getTitle());
                            orderEntry.setOrderId(tradeDetailModel.getNumIid() + "");
                            orderEntry.setOrderUrl(tradeDetailModel.getPicPath());
                            // A first page puts its rows so far in place of the old ones; a later page, already
                            // counted, adds this one.
                            if (currentPageIndex > 1) {
                                // Rows are appended as each detail callback runs, so their order
                                // is the order the callbacks run in.
                                entities.getEntity().add(orderEntry);
                            } else {
                                listResult.add(orderEntry);
                                // The whole listResult so far is passed on each arrival; for
                                // example, with three orders addList is called three times, with
                                // 1, 2 and then 3 rows.
                                entities.addList(listResult, pageCount, currentPageIndex);
                            }
                            // A new adapter is built and set on every arriving detail
                            // of a first page, so the list is rebuilt once per order
                            // rather than once per page; a later page adds in place.
                            if (orderItemAdapter == null || currentPageIndex <= 1) {
                                orderItemAdapter = new OrderItemAdapter(MyOrderActivity.this, entities.getEntity());
                                bmbListView.setAdapter(orderItemAdapter);
                            }
                            // Needed for the later-page branch, where the existing adapter keeps
                            // its list and is only told that it changed.
                            orderItemAdapter.notifyDataSetChanged();
                            System.out.println(tradeDetailModel.getPicPath());
                        }

                        @Override
                        public void onFailed(QueryError queryError) {

                        }

                    });
        }
    }

    @Override
    protected void loadMoreData() {
        // When getCurrentStat returns CURRENT_STAT_FULL, no further page is requested.
        if (entities.getCurrentStat() != CURRENT_STAT_FULL) {
            // Same callback shape as in loadNewData, except that rows are parsed with
            // MyOrderEntities.parseJson and the page numbers are recorded before showTrades runs.
            httpClient = new BaseHttpClient() {
                @Override
                public void onStart() {
                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.show();
                    }
                }

                public void onFinish() {
                    onFinishedRefresh();
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess(int statusCode, String responseString) {
                    try {
                        String data = new JSONObject(responseString).optString("data", "");
                        JSONObject json = new JSONObject(data);
                        // Pages after the first are filled from the shop's trade details too; the
                        // page is counted before its rows arrive.
                        ArrayList<MyOrderEntry> tmpList = MyOrderEntities.parseJson(json.optJSONArray("list"));
                        int pageCount = json.optInt("pagecount", 0);
                        int currentPageIndex = json.optInt("pageindex", 1);
                        // Passing an empty list hands only the page count and index to entities;
                        // the rows arrive one by one through the later-page branch of showTrades.
                        entities.addList(new ArrayList<MyOrderEntry>(), pageCount, currentPageIndex);
                        showTrades(tmpList, pageCount, currentPageIndex);
                        Message msg = footerRefresher.obtainMessage();
                        int currentStat = entities.getCurrentStat();
                        msg.what = currentStat;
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
                // Asks for the page after the last one recorded: once page 1 is read this sends
                // pageindex 2, as an int rather than the string used for page 1.
                int curent = entities.getCurrentPageIndex() + 1;
                json.put("pageindex", curent);
                json.put("pagesize", "10");
                json.put("user_account_id", user_account_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BmbHttpTools.A18_requestOrderListOfMine(MyOrderActivity.this, httpClient, json);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    class OrderItemAdapter extends BaseAdapter {
        /**
         * Replaced in the constructor by the list passed in; the adapter keeps that list itself,
         * not a copy, so additions to it show after notifyDataSetChanged.
         */
        ArrayList<MyOrderEntry> list = new ArrayList<>();
        Context context;

        public OrderItemAdapter(Context context, ArrayList<MyOrderEntry> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an order has no id that stays fixed when rows shift.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
                viewHolder.imageViewItem = (ImageView) view.findViewById(R.id.imageview_order_item);
                viewHolder.textViewDesc = (TextView) view.findViewById(R.id.textview_order_desc);
                viewHolder.textViewMoney = (TextView) view.findViewById(R.id.textview_money);
                viewHolder.buttonStatus = (Button) view.findViewById(R.id.button_status);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            LorvalioApplication.getApplication().getImageLoder().displayImage(list.get(position).getOrderUrl(), viewHolder.imageViewItem);
            viewHolder.textViewDesc.setText(list.get(position).getOrderName());
            // Shown as the localized price label, a colon and a space, then the price string built
            // from the trade's payment.
            viewHolder.textViewMoney.setText(getResources().getString(R.string.price) + ": " + list.get(position).getPrice());
            // A new listener is set on every bind, so a recycled button reports the state of the
            // row now at this position.
            viewHolder.buttonStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayMsg(list.get(position).getState());
                }
            });
            return view;
        }
    }

    /**
     * Caches the four child views of one order row, found once per inflated row.
     */
    class ViewHolder {
        ImageView imageViewItem;
        TextView textViewDesc;
        TextView textViewMoney;
        Button buttonStatus;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            default:
                break;
        }
    }

}
