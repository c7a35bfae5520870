/*
 * Holds one gift entry as six string fields and builds a list of such entries from a JSON array.
 * parseJson creates one bean per array element, copies six keys of the same names into it through
 * the setters, and returns the list. The class is Serializable so that entries can be passed
 * around whole.
 */
package com.lorvalio.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentBean implements Serializable {

    private String index;
    private String gift_id;
    private String name;
    private String picture;
    private String spea;
    private String info_url ;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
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

    public String getInfo_url() {
        return info_url;
    }

    public void setInfo_url(String info_url) {
        this.info_url = info_url;
    }

    /**
     * Missing keys become empty strings through optString's default, so {"name":"Rose"} yields a
     * bean whose name is "Rose" and whose other five fields are "". An element that is not an
     * object throws JSONException, which ends the loop: for [obj, 5, obj] the returned list holds
     * only the first bean.
     */
    public static ArrayList<PresentBean> parseJson(JSONArray object) {
        ArrayList<PresentBean> arrayList = new ArrayList<PresentBean>();
        try {
            for (int i = 0; i < object.length(); i++) {
                PresentBean presentBean = new PresentBean();
                JSONObject obj = object.getJSONObject(i);
                presentBean.setIndex(obj.optString("index", ""));
                presentBean.setGift_id(obj.optString("gift_id", ""));
                presentBean.setName(obj.optString("name", ""));
                presentBean.setPicture(obj.optString("picture", ""));
                presentBean.setSpea(obj.optString("spea", ""));
                presentBean.setInfo_url(obj.optString("info_url", ""));
                arrayList.add(presentBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }
}
