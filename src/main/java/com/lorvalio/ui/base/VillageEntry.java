/*
 * Holds one community record and passes it between pages as a Parcelable, writing and reading its
 * fields in one fixed order. The static parse methods turn server JSON into entries: an array
 * becomes a list, a filtered list or a map keyed by courtyard_uid, and a single object becomes one
 * entry. Every parser reads the same keys with the same defaults and takes the creator's name and
 * portrait from a nested user_info object. Parse errors are caught and logged, so callers get a
 * partial result or null instead of an exception.
 */
package com.lorvalio.ui.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微社区实体
 */
public class VillageEntry implements Parcelable {

    private String courtyardId;           // 微社区Id
    private String courtyardUid;          // 小区组号，本地通过此识别
    private String userAccountId;         // 创建者
    private String cover;                 // 封面
    private String portrait;              // 默认头像
    private String name;                  // 名称

    private int people;                  // 人数
    private int status;                  // 生效状况
    private int join;                    // 加入状态

    private String distance;              // 距离
    private int unread;                  // 未读消息数

    private double latitude;              // 地址 - 纬度
    private double longitude;             // 地址 - 经度
    private String address;               // 地址 - 文本

    private int type;                    // 类别   1：小区   2：群

    private String userName;              // 创建者名字
    private String userPortrait;          // 创建者头像

    /**
     * Takes every field in declaration order. The parsers pass optString results straight in, so
     * strings from them may be empty but are never null.
     */
    public VillageEntry(String courtyardId, String courtyardUid,
                        String userAccountId, String cover, String portrait, String name,
                        int people, int status, int join, String distance,
                        int unread, double latitude, double longitude, String address,
                        int type, String userName, String userPortrait) {
        this.courtyardId = courtyardId;
        this.courtyardUid = courtyardUid;
        this.userAccountId = userAccountId;
        this.cover = cover;
        this.portrait = portrait;
        this.name = name;
        this.people = people;
        this.status = status;
        this.join = join;
        this.distance = distance;
        this.unread = unread;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.type = type;
        this.userName = userName;
        this.userPortrait = userPortrait;
    }

    public String getCourtyardId() {
        return courtyardId;
    }

    public void setCourtyardId(String courtyardId) {
        this.courtyardId = courtyardId;
    }

    public String getCourtyardUid() {
        return courtyardUid;
    }

    public void setCourtyardUid(String courtyardUid) {
        this.courtyardUid = courtyardUid;
    }

    public String getUserAccountId() {
        return userAccountId;
    }

    public void setUserAccountId(String userAccountId) {
        this.userAccountId = userAccountId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPeople() {
        return people;
    }

    public void setPeople(int people) {
        this.people = people;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getJoin() {
        return join;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPortrait() {
        return userPortrait;
    }

    public void setUserPortrait(String userPortrait) {
        this.userPortrait = userPortrait;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly. Parcel stores no field names,
        // so adding or moving a field on only one side shifts every later value.
        dest.writeString(this.courtyardId);
        dest.writeString(this.courtyardUid);
        dest.writeString(this.userAccountId);
        dest.writeString(this.cover);
        dest.writeString(this.portrait);
        dest.writeString(this.name);
        dest.writeInt(this.people);
        dest.writeInt(this.status);
        dest.writeInt(this.join);
        dest.writeString(this.distance);
        dest.writeInt(this.unread);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
        dest.writeInt(this.type);
        dest.writeString(this.userName);
        dest.writeString(this.userPortrait);
    }

    /**
     * Reads the fields back in writeToParcel's order. A null string written there comes back here
     * as null.
     */
    protected VillageEntry(Parcel in) {
        this.courtyardId = in.readString();
        this.courtyardUid = in.readString();
        this.userAccountId = in.readString();
        this.cover = in.readString();
        this.portrait = in.readString();
        this.name = in.readString();
        this.people = in.readInt();
        this.status = in.readInt();
        this.join = in.readInt();
        this.distance = in.readString();
        this.unread = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
        this.type = in.readInt();
        this.userName = in.readString();
        this.userPortrait = in.readString();
    }

    /**
     * Lets Parcel and Intent extras rebuild entries, including arrays of them, through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<VillageEntry> CREATOR = new Parcelable.Creator<VillageEntry>() {
        @Override
        public VillageEntry createFromParcel(Parcel source) {
            return new VillageEntry(source);
        }

        @Override
        public VillageEntry[] newArray(int size) {
            return new VillageEntry[size];
        }
    };

    /**
     * parse community list
     *
     * @param resp json array
     * @return
     */
    public static ArrayList<VillageEntry> parseEntries(String resp) {
        // resp must be a JSON array of objects; an empty array gives an empty list.
        ArrayList<VillageEntry> entries = new ArrayList<VillageEntry>();
        try {
            JSONArray jsonArray = new JSONArray(resp);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws on an element that is not an object, which ends the loop
                // but keeps the entries before it. For example, [{...},{...},5] returns two
                // entries.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A missing or non-object user_info gives an empty creator name and portrait.
                JSONObject userInfo = jsonObject.optJSONObject("user_info");

                // Missing strings become empty, missing numbers become 0 or 0.0, and a missing
                // type becomes 1.
                VillageEntry entry = new VillageEntry(
                        jsonObject.optString("courtyard_id"),
                        jsonObject.optString("courtyard_uid"),
                        jsonObject.optString("user_account_id"),
                        jsonObject.optString("cover"),
                        jsonObject.optString("portrait"),
                        jsonObject.optString("name"),
                        jsonObject.optInt("people", 0),
                        jsonObject.optInt("status", 0),
                        jsonObject.optInt("join", 0),
                        jsonObject.optString("distance"),
                        jsonObject.optInt("unread", 0),
                        jsonObject.optDouble("latitude", 0.0),
                        jsonObject.optDouble("longitude", 0.0),
                        jsonObject.optString("address"),
                        jsonObject.optInt("type", 1),
                        userInfo == null ? "" : userInfo.optString("name"),
                        userInfo == null ? "" : userInfo.optString("portrait")
                );
                entries.add(entry);
            }
        } catch (JSONException e) {
            // The error is only logged, and the list built so far is still returned.
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * parse community list without groups
     *
     * @param resp json array
     * @return
     */
    public static ArrayList<VillageEntry> parseEntriesSkipGroups(String resp) {
        ArrayList<VillageEntry> entries = new ArrayList<VillageEntry>();
        try {
            JSONArray jsonArray = new JSONArray(resp);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Entries of type 2 are skipped. A missing or non-numeric type counts as 1, so
                // types [1, 2, none] keep the first and third entries.
                if (jsonObject.optInt("type", 1) != 2) {
                    JSONObject userInfo = jsonObject.optJSONObject("user_info");

                    VillageEntry entry = new VillageEntry(
                            jsonObject.optString("courtyard_id"),
                            jsonObject.optString("courtyard_uid"),
                            jsonObject.optString("user_account_id"),
                            jsonObject.optString("cover"),
                            jsonObject.optString("portrait"),
                            jsonObject.optString("name"),
                            jsonObject.optInt("people", 0),
                            jsonObject.optInt("status", 0),
                            jsonObject.optInt("join", 0),
                            jsonObject.optString("distance"),
                            jsonObject.optInt("unread", 0),
                            jsonObject.optDouble("latitude", 0.0),
                            jsonObject.optDouble("longitude", 0.0),
                            jsonObject.optString("address"),
                            jsonObject.optInt("type", 1),
                            userInfo == null ? "" : userInfo.optString("name"),
                            userInfo == null ? "" : userInfo.optString("portrait")
                    );
                    entries.add(entry);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * parse community list to map with uid as key
     *
     * @param resp json array
     * @return
     */
    public static Map<String, VillageEntry> parseEntryMap(String resp) {
        Map<String, VillageEntry> map = new HashMap<String, VillageEntry>();
        try {
            JSONArray jsonArray = new JSONArray(resp);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONObject userInfo = jsonObject.optJSONObject("user_info");

                VillageEntry entry = new VillageEntry(
                        jsonObject.optString("courtyard_id"),
                        jsonObject.optString("courtyard_uid"),
                        jsonObject.optString("user_account_id"),
                        jsonObject.optString("cover"),
                        jsonObject.optString("portrait"),
                        jsonObject.optString("name"),
                        jsonObject.optInt("people", 0),
                        jsonObject.optInt("status", 0),
                        jsonObject.optInt("join", 0),
                        jsonObject.optString("distance"),
                        jsonObject.optInt("unread", 0),
                        jsonObject.optDouble("latitude", 0.0),
                        jsonObject.optDouble("longitude", 0.0),
                        jsonObject.optString("address"),
                        jsonObject.optInt("type", 1),
                        userInfo == null ? "" : userInfo.optString("name"),
                        userInfo == null ? "" : userInfo.optString("portrait")
                );
                String uid = jsonObject.optString("courtyard_uid");
                // A later entry with the same uid replaces the earlier one, so [{uid:a},{uid:a}]
                // maps one key to the second entry. Entries that lack courtyard_uid likewise
                // collapse onto one shared key.
                map.put(uid, entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * parse community details
     *
     * @param resp json object
     * @return
     */
    public static VillageEntry parseEntry(String resp) {
        try {
            // Null or empty input returns null without parsing. Callers must also handle null when
            // the text is not a valid JSON object.
            if (!TextUtils.isEmpty(resp)) {
                JSONObject jsonObject = new JSONObject(resp);
                JSONObject userInfo = jsonObject.optJSONObject("user_info");

                return new VillageEntry(
                        jsonObject.optString("courtyard_id"),
                        jsonObject.optString("courtyard_uid"),
                        jsonObject.optString("user_account_id"),
                        jsonObject.optString("cover"),
                        jsonObject.optString("portrait"),
                        jsonObject.optString("name"),
                        jsonObject.optInt("people", 0),
                        jsonObject.optInt("status", 0),
                        jsonObject.optInt("join", 0),
                        jsonObject.optString("distance"),
                        jsonObject.optInt("unread", 0),
                        jsonObject.optDouble("latitude", 0.0),
                        jsonObject.optDouble("longitude", 0.0),
                        jsonObject.optString("address"),
                        jsonObject.optInt("type", 1),
                        userInfo == null ? "" : userInfo.optString("name"),
                        userInfo == null ? "" : userInfo.optString("portrait")
                );
            }
        } catch (JSONException e) {
            // After logging, control falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

}
