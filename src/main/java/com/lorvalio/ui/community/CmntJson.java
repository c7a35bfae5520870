/*
 * Helpers that pull the data member out of a community answer body in the shapes the screens want:
 * a fastjson object, raw text, a bean list, or the message for the user. Each helper parses the
 * body afresh, so they share no state and can be called in any order. A parse failure never
 * reaches the caller: it ends in an empty object, empty text or empty list instead.
 */
package com.lorvalio.ui.community;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "data" part of the community answers ({"code":0,"msg":"","data":...}) for the
 * screens' callbacks.
 */
final class CmntJson {

    private CmntJson() {
    }

    /** The data object, or an empty object when data is missing or no object. */
    static JSONObject data(String body) {
        try {
            // A body that does not parse ends in the catch below; a data that is an array, a
            // string or absent falls through to the empty object.
            Object data = JSON.parseObject(body).get("data");
            if (data instanceof JSONObject) {
                return (JSONObject) data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /** The data part as text (an object or array as JSON), "" when there is none. */
    static String dataText(String body) {
        try {
            // org.json gives any data value as its text form, e.g. {"data":[1,2]} gives "[1,2]"; a
            // missing data gives the default, and a body that is not a JSON object throws and also
            // answers "".
            return new org.json.JSONObject(body).optString("data", "");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The data array (or data's "list" array) as beans; an empty list when there is none. */
    static <T> List<T> list(String body, Class<T> type) {
        try {
            Object data = JSON.parseObject(body).get("data");
            JSONArray array = null;
            if (data instanceof JSONArray) {
                array = (JSONArray) data;
            } else if (data instanceof JSONObject) {
                // An object data counts only through its "list" member; without one, array stays
                // null and the empty list is answered.
                array = ((JSONObject) data).getJSONArray("list");
            }
            if (array != null) {
                // If a conversion throws, it lands in the catch and the whole page is answered as
                // empty.
                return array.toJavaList(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    /** The text the server has for the user: data's error_info.error_text or message, else msg. */
    static String message(String body) {
        try {
            JSONObject obj = JSON.parseObject(body);
            JSONObject data = obj.getJSONObject("data");
            // An empty error_text is passed over, so a blank error falls back to data.message and
            // then to msg.
            if (data != null && data.getJSONObject("error_info") != null) {
                String text = data.getJSONObject("error_info").getString("error_text");
                if (text != null && text.length() > 0) {
                    return text;
                }
            }
            // message wins even when it is empty, since only null is checked.
            if (data != null && data.getString("message") != null) {
                return data.getString("message");
            }
            return obj.getString("msg");
        } catch (Exception e) {
            // Unlike the other readers the failure is not printed; a body that does not parse
            // answers "".
            return "";
        }
    }
}
