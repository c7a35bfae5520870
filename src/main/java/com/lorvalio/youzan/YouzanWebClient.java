/*
 * Extends the Youzan web client to watch for the store's payment result pages and report each
 * completed purchase to the app's own backend. When a page finishes loading, it pulls the trade
 * number out of the URL. Based on the static COMMODITY_TYPE, it sends that number with the current
 * account id to the album, calendar or general Youzan purchase endpoint. The commodity id set by
 * CommodityManager travels along for album and calendar purchases.
 */
package com.lorvalio.youzan;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.utils.BmbHttpTools;

import org.json.JSONException;
import org.json.JSONObject;

public class YouzanWebClient extends com.youzan.sdk.web.plugin.YouzanWebClient {

    /**
     * Album or calendar id sent with those purchase reports; it stays null unless set before the
     * payment page finishes.
     */
    String commdityId;

    public static final int ALBUM_BUY = 1;
    public static final int CALENDAR_BUY = 2;
    public static final int OTHER = 3;
    /**
     * Shared across all instances and written by CommodityManager before each page load; values
     * match ALBUM_BUY, CALENDAR_BUY and OTHER, with album as the default.
     */
    public static int COMMODITY_TYPE = 1;

    public String getCommdityId() {
        return commdityId;
    }

    public void setCommdityId(String commdityId) {
        this.commdityId = commdityId;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // 支付结果页：从URL中取出交易号并上报
        if (url.contains("result?order_no") || url.contains("paid?order_no")) {
            // The trade number runs from the first uppercase E up to the first ampersand: a URL
            // ending in paid?order_no=E123&k=1 yields E123. indexOf searches the whole URL, host
            // and path included.
            int start = url.indexOf("E");
            int end = url.indexOf("&");
            // No E, no ampersand (end is -1), or an ampersand before the E means there is no trade
            // number, so nothing is reported.
            if (start < 0 || end < start) {
                return;
            }
            String kdt_tid = url.substring(start, end);
            // Any type other than 1, 2 or 3 reports nothing.
            switch (COMMODITY_TYPE) {
                case 1:
                    this.requestBuyAlbum(getActivity(), this.getCommdityId(), kdt_tid);
                    break;
                case 2:
                    this.requestBuyCalendar(getActivity(), this.getCommdityId(), kdt_tid);
                    break;
                case 3:
                    this.requestYouzanCommodity(getActivity(), kdt_tid);
                    break;
            }
        }

    }

    /**
     * Builds the calendar purchase body from the account id, calendar id and trade number, and
     * sends it with D24_requestBuyCalendar. It expects an account entity to exist, since
     * CommodityManager attaches this client only after its login check.
     */
    private void requestBuyCalendar(final Context context, final String calendarId, final String kdt_tid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
            jsonObject.put("calendar_id", calendarId);
            jsonObject.put("kdt_tid", kdt_tid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseHttpClient baseHttpClient = new BaseHttpClient() {

            @Override
            protected void onStart() {
            }

            @Override
            protected void onFinish() {
            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String account = jsonObject.optString("data", "");
                    TextUtils.isEmpty(account);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            protected void onFailure(int statusCode, String responseString) {

            }
        };
        BmbHttpTools.D24_requestBuyCalendar(context, baseHttpClient, jsonObject);
    }

    /**
     * Follows the same steps as the calendar report, but sends album_id through
     * D23_requestBuyAlbum.
     */
    private void requestBuyAlbum(final Context context, final String album_id, final String kdt_tid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
            jsonObject.put("album_id", album_id);
            jsonObject.put("kdt_tid", kdt_tid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseHttpClient baseHttpClient = new BaseHttpClient() {

            @Override
            protected void onStart() {
            }

            @Override
            protected void onFinish() {
            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String account = jsonObject.optString("data", "");
                    TextUtils.isEmpty(account);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            protected void onFailure(int statusCode, String responseString) {

            }
        };
        BmbHttpTools.D23_requestBuyAlbum(context, baseHttpClient, jsonObject);
    }

    /**
     * Used for OTHER purchases: it sends only the account id and trade number, with no commodity
     * id, through B6_requestRecordYouzan.
     */
    private void requestYouzanCommodity(final Context context, final String kdt_tid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getUser_account_id());
            jsonObject.put("kdt_tid", kdt_tid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseHttpClient baseHttpClient = new BaseHttpClient() {

            @Override
            protected void onStart() {
            }

            @Override
            protected void onFinish() {
            }

            @Override
            protected void onSuccess(int statusCode, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String account = jsonObject.optString("data", "");
                    TextUtils.isEmpty(account);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onFailure(int statusCode, String responseString) {

            }
        };
        BmbHttpTools.B6_requestRecordYouzan(context, baseHttpClient, jsonObject);
    }
}
