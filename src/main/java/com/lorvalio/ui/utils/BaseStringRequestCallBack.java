/*
 * Turns the answer body of a request made through BaseHttpClient into calls a screen can override.
 * On success the body is read as a JSON object and only the text under "data" is passed on to
 * onSuccess(String). On failure the raw body is shown as a toast. Subclasses can then pass that
 * text to obtainDataArray to get a list out of it.
 */
package com.lorvalio.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvalio.httpclient.BaseHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request handler that hands its subclasses the answer's "data" part as a string
 * ({@link #onSuccess(String)}) and shows the server's message on failure.
 */
public class BaseStringRequestCallBack extends BaseHttpClient {

    /**
     * Can be null; onFailure then shows nothing.
     */
    protected Context context;

    public BaseStringRequestCallBack(Context context) {
        this.context = context;
    }

    @Override
    protected void onSuccess(int statusCode, String responseString) {
        // Starts as "" so that a body that is not JSON still reaches onSuccess(String), with "".
        String data = "";
        try {
            // optString gives a nested object or array under "data" as its JSON text, so
            // obtainDataArray(s, "list") can parse it again.
            data = new JSONObject(responseString).optString("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onSuccess(data);
    }

    /**
     * @param s the "data" part of the answer
     */
    public void onSuccess(String s) {
    }

    @Override
    protected void onFailure(int statusCode, String responseString) {
        // Skips the toast when there is no context to show it in or the body is null or empty.
        if (context != null && !TextUtils.isEmpty(responseString)) {
            Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The array under key in the JSON object s; an empty array when s or the key is missing.
     */
    public JSONArray obtainDataArray(String s, String key) {
        try {
            // optJSONArray gives null both for a missing key and for a value that is not an array,
            // and both fall through to the empty array.
            JSONArray array = new JSONObject(s).optJSONArray(key);
            if (array != null) {
                return array;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }
}
