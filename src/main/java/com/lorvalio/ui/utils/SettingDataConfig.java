/*
 * Holds settings parsed from a server JSON response and mirrors each one into the default
 * SharedPreferences, so the getters fall back to the stored copy when the in-memory field is
 * empty. The Context constructor must run first, because it sets the static preferences that every
 * instance shares; the no-argument instances built by parserJsonString rely on that earlier call.
 * parserJsonString reads the inner "data" object and stores the raw banner text. It fills a new
 * instance through setters that also write to preferences, registers that instance on the
 * application object, and finally stores the whole response.
 */
package com.lorvalio.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.bean.YouzanBean;
import com.lorvalio.ui.model.AdEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @功能 保存defaultSetting
 */
public class SettingDataConfig {
    private static final String TAG = "SettingDataConfig";

    private List<AdEntry> adlist = new ArrayList<AdEntry>();
    private String image_server;
    private String hidden_order;
    private String album;
    private String calendar;
    private String protocol;
    private boolean isFirstLoad;
    /**
     * Static, so every instance uses the preferences from the most recent Context constructor;
     * until one has run, every cache read or write throws NullPointerException.
     */
    private static SharedPreferences preferences;

    public SettingDataConfig() {
    }

    public SettingDataConfig(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the key has never been written, so only a stored false marks a
        // later launch.
        isFirstLoad = readCacaheBool("isFirstLoad", true);
    }

    public String getDefaultConfig() {
        // The whole response text that parserJsonString stored after its last fully successful
        // run, or "" if none has succeeded.
        return readCacheString("SettingDataConfig", "");
    }


    public boolean isFirstLoad() {
        return isFirstLoad;
    }


    public void setIsFirstLoad(boolean isFirstLoad) {
        this.isFirstLoad = isFirstLoad;
        // Written through, so the next Context constructor reads the same value back.
        saveCacheBool("isFirstLoad", isFirstLoad);
    }


    public List<AdEntry> getAdlist() {
        // When the field is null or empty, a fresh list is parsed from the "banner" text stored by
        // parserJsonString on every call, without being kept in the field; with nothing stored the
        // field itself is returned.
        if (adlist == null || adlist.size() == 0) {
            String bannerStr = readCacheString("banner", "");
            if (!TextUtils.isEmpty(bannerStr)) {
                return JSONObject.parseArray(bannerStr, AdEntry.class);
            }
        }
        return adlist;
    }

    public void setAdlist(List<AdEntry> adlist) {
        this.adlist = adlist;
    }

    public String getImage_server() {
        // Same pattern for the five string settings: a null or empty field falls back to the
        // preference under the same key, and to "" if it was never stored.
        if (TextUtils.isEmpty(image_server)) {
            return readCacheString("image_server", "");
        } else
            return image_server;
    }

    public void setImage_server(String image_server) {
        // Writes the preference before the field, so the stored copy survives even when this
        // instance is dropped.
        saveCache("image_server", image_server);
        this.image_server = image_server;
    }

    public String getHidden_order() {
        if (TextUtils.isEmpty(hidden_order)) {
            return readCacheString("hidden_order", "");
        } else
            return hidden_order;
    }

    public void setHidden_order(String hidden_order) {
        saveCache("hidden_order", hidden_order);
        this.hidden_order = hidden_order;
    }

    public String getAlbum() {
        if (TextUtils.isEmpty(album)) {
            return readCacheString("album", "");
        } else
            return album;
    }

    public void setAlbum(String album) {
        saveCache("album", album);
        this.album = album;
    }

    public String getCalendar() {
        if (TextUtils.isEmpty(calendar)) {
            return readCacheString("calendar", "");
        } else
            return calendar;
    }

    public void setCalendar(String calendar) {
        saveCache("calendar", calendar);
        this.calendar = calendar;
    }

    public String getProtocol() {
        if (TextUtils.isEmpty(protocol)) {
            return readCacheString("protocol", "");
        } else
            return protocol;
    }

    public void setProtocol(String protocol) {
        saveCache("protocol", protocol);
        this.protocol = protocol;
    }


    /**
     * Uses the receiver only for its preferences and returns a new instance. If "data" is missing
     * it becomes "", the next constructor throws JSONException, and an empty instance is returned
     * without being registered.
     */
    public SettingDataConfig parserJsonString(String josnString) {
        SettingDataConfig dataconfig = new SettingDataConfig();
        try {
            org.json.JSONObject obj = new org.json.JSONObject(josnString);
            String data = obj.optString("data", "");
            org.json.JSONObject json = new org.json.JSONObject(data);
            // Stored before any parsing, so getAdlist can rebuild the list later; it stays stored
            // even when a later step fails.
            saveCache("banner", json.optString("banner"));

            List<AdEntry> listEntry = JSONObject.parseArray(
                    json.optString("banner"), AdEntry.class);
            dataconfig.setAdlist(listEntry);
            dataconfig.setImage_server(json.optString("image_server", ""));
            dataconfig.setHidden_order(json.optString("hidden_order", ""));
            dataconfig.setProtocol(json.optString("protocol", ""));
            // A null parse result throws, skipping registration and the whole-response save;
            // values already set above stay in preferences.
            YouzanBean youzanBean = JSONObject.parseObject(json.optString("youzan"), YouzanBean.class);
            if (youzanBean == null) {
                throw new JSONException("youzan is missing");
            }
            dataconfig.setAlbum(youzanBean.getAlbum());
            dataconfig.setCalendar(youzanBean.getCalendar());
            // 设置全局变量
            LorvalioApplication.getApplication().
                    setSettingDataConfig(dataconfig);

            // Saved last, so it is only written once every step above has succeeded.
            saveCache("SettingDataConfig", josnString);
        } catch (JSONException e) {
            // On failure the partly filled instance is still returned to the caller.
            e.printStackTrace();
        }
        return dataconfig;
    }


    public void saveCacheBool(String key, boolean value) {
        // commit writes synchronously, so the calling thread waits until the value is stored.
        preferences.edit().putBoolean(key, value).commit();
    }

    public void saveCacheLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }


    private void saveCache(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }


    private void saveCacheInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }


    public boolean readCacaheBool(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public long readCacaheLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }


    public String readCacheString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int readCacheInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }


}
