/*
 * Describes one gift exchange record and builds lists of them from a JSON array. parseJson reads
 * the gift fields itself and then hands the same JSON object to the inherited readContact, so one
 * element yields both the gift and its address part.
 */
package com.lorvalio.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One gift exchange record: the gift, its price in lollipops and the delivery address it went to.
 */
public class SwopBean extends ContactAddress {
    /**
     * Every field is text, and parseJson stores an empty string rather than null for a missing
     * key.
     */
    String user_gift_swop_id;
    String gift_id;
    String name;
    String picture;
    String spea;
    String create_time;

    public String getUser_gift_swop_id() {
        return user_gift_swop_id;
    }

    public void setUser_gift_swop_id(String user_gift_swop_id) {
        this.user_gift_swop_id = user_gift_swop_id;
    }

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getSpea() {
        return spea;
    }

    public void setSpea(String spea) {
        this.spea = spea;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * One bean per array element, in order; missing keys become empty strings. A null array gives
     * an empty list.
     */
    public static ArrayList<SwopBean> parseJson(JSONArray array) {
        // Created before the null check, so a null array or an array whose elements are all
        // skipped still returns an empty, non-null list.
        ArrayList<SwopBean> list = new ArrayList<SwopBean>();
        if (array == null) {
            return list;
        }
        // optJSONObject gives null for an element that is not an object, so such elements are
        // skipped and the list can be shorter than the array: [{...}, 5, {...}] yields two beans.
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            SwopBean bean = new SwopBean();
            bean.setUser_gift_swop_id(obj.optString("user_gift_swop_id", ""));
            bean.setGift_id(obj.optString("gift_id", ""));
            bean.setName(obj.optString("name", ""));
            bean.setPicture(obj.optString("picture", ""));
            bean.setSpea(obj.optString("spea", ""));
            bean.setCreate_time(obj.optString("create_time", ""));
            bean.readContact(obj);
            list.add(bean);
        }
        return list;
    }
}
