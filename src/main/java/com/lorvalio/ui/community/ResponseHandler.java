/*
 * Adapts the status-code callbacks of BaseHttpClient to one-argument forms. onSuccess(int, String)
 * unwraps data with org.json and calls onSuccess(String); onFailure(int, String) wraps the status
 * code in an exception. The start and finish hooks are emptied here.
 */
package com.lorvalio.ui.community;

import com.lorvalio.httpclient.BaseHttpClient;

import org.json.JSONObject;

/**
 * Handler of the community requests in the older callback form: onSuccess(String) gets the
 * answer's "data" part as text (a JSON array or object, "" when the answer has none), and
 * onFailure(Throwable, String) gets the server's message. Override only what is needed.
 */
public class ResponseHandler extends BaseHttpClient {

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, String responseString) {
        String data = "";
        try {
            // Any data value arrives as its text; a body that does not parse is printed and leaves
            // data "", so onSuccess(String) is still called.
            data = new JSONObject(responseString).optString("data", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        onSuccess(data);
    }

    @Override
    public void onFailure(int statusCode, String responseString) {
        // The status code survives only in the exception's message, e.g. status 500 gives "request
        // failed: 500".
        onFailure(new Exception("request failed: " + statusCode), responseString);
    }

    /** The answer's data part. */
    public void onSuccess(String response) {
    }

    /** A failed request: error describes it, content is the server's message. */
    public void onFailure(Throwable error, String content) {
    }
}
