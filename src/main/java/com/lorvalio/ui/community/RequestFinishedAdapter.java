/*
 * Keeps the context given to sendRequest, the only place it is set. Without that context, the
 * toasts and the reload broadcast are skipped. onSuccess reads the answer once with fastjson and
 * picks the error code and text. It may send a list reload, then calls handleDto and then
 * onShowTips. Subclasses override those two hooks; the default onShowTips shows the text as a
 * toast.
 */
package com.lorvalio.ui.community;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvalio.httpclient.BaseHttpClient;

/**
 * Handler of the goods publishing requests: on success {@link #handleDto} gets the answer's data
 * (text as it is, an object or array as JSON text), then {@link #onShowTips} gets the message the
 * server has for the user; a published entry also makes the goods list reload. A failure shows the
 * server's message.
 */
public class RequestFinishedAdapter extends BaseHttpClient {
    private Context context;

    @Override
    public void sendRequest(Context context, String url, org.json.JSONObject object) {
        // Saved before the request is sent so the answer callbacks can reach it.
        this.context = context;
        super.sendRequest(context, url, object);
    }

    @Override
    protected void onSuccess(int statusCode, String responseString) {
        JSONObject answer = JSON.parseObject(responseString);
        Object data = answer.get("data");
        // The defaults, code "0" and the top-level msg, hold unless data is an object with
        // error_info.
        String errorcode = "0";
        String text = answer.getString("msg");
        if (data instanceof JSONObject && ((JSONObject) data).getJSONObject("error_info") != null) {
            JSONObject errorInfo = ((JSONObject) data).getJSONObject("error_info");
            // Both values come from error_info together; a missing error_text makes text null, and
            // the default onShowTips then shows nothing.
            errorcode = errorInfo.getString("errorcode");
            text = errorInfo.getString("error_text");
        }
        if (context != null && data instanceof JSONObject && ((JSONObject) data).getJSONObject("entry") != null) {
            // A published entry: the goods list shows it after a reload.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_RECEIVER_REFRESH_COMMODITY_LIST"));
        }
        // Text data passes through unchanged, an object or array is written back as JSON text, and
        // missing data gives ""; e.g. {"data":{"id":3}} hands over {"id":3}.
        handleDto(data == null ? "" : (data instanceof String ? (String) data : JSON.toJSONString(data)));
        // Runs after handleDto, so a subclass has the data before the message is shown.
        onShowTips(new TipsDto(errorcode, text));
    }

    @Override
    protected void onFailure(int statusCode, String responseString) {
        // An empty failure text shows no toast.
        if (context != null && !TextUtils.isEmpty(responseString)) {
            Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
        }
    }

    /** The answer's data. */
    protected void handleDto(String json) {
    }

    /** The server's message for the user after a successful request. */
    protected void onShowTips(TipsDto tipsDto) {
        if (context != null && !TextUtils.isEmpty(tipsDto.getError_text())) {
            Toast.makeText(context, tipsDto.getError_text(), Toast.LENGTH_SHORT).show();
        }
    }
}
