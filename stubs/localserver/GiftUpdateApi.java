/* Server replacement (see LocalServer): the paths of one area of the app. */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Gift house (gifts, exchanges, lollipop "spea" records), invite codes and talent detections,
 * delivery addresses, push client ids and message reports, and the app update (version check and
 * the APK file). The balance is the account's info "spea". Tables: gift_swops, spea_records,
 * addresses, talent_addresses, push_clients, push_messages. Operator content from seed.json:
 * gifts, talent_detections, app_version.
 */
class GiftUpdateApi {

    static final String NOT_LOGGED_IN = "您还未登录，请先登录！";

    static void register(LocalServer s) {
        final Store st = s.store;

        // ---- gift house ----

        // the gift catalogue, paged: data {list, pageindex, pagecount}
        s.on("gift/index/list", req -> {
            List<JSONObject> gifts = new ArrayList<JSONObject>();
            JSONArray seeded = st.seed.getJSONArray("gifts");
            for (int i = 0; seeded != null && i < seeded.size(); i++) {
                JSONObject g = (JSONObject) seeded.getJSONObject(i).clone();
                g.put("index", String.valueOf(i + 1));
                if (!g.containsKey("info_url")) g.put("info_url", s.baseUrl() + "gift/page/" + g.getString("gift_id"));
                gifts.add(g);
            }
            return LocalServer.page(gifts, req);
        });

        // each gift's web page (the detail screen's WebView)
        JSONArray seededGifts = st.seed.getJSONArray("gifts");
        for (int i = 0; seededGifts != null && i < seededGifts.size(); i++) {
            final JSONObject g = seededGifts.getJSONObject(i);
            s.on("gift/page/" + g.getString("gift_id"), req -> ("<html><body><h3>" + g.getString("name") + "</h3><p>"
                    + g.getString("spea") + "个棒棒糖</p><p>" + g.getString("desc") + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }

        // exchange a gift: gift_id, address {contacter, telephone, region_id, address} or {user_address_id}
        s.on("gift/swop/submit", req -> {
            Store.User u = login(st, req);
            JSONObject gift = gift(st, req.str("gift_id"));
            if (gift == null) throw new LocalServer.ApiError(1, "该礼品不存在！");
            JSONObject address = resolveAddress(st, u, req.body.getJSONObject("address"));
            int need = gift.getIntValue("spea");
            int have = spea(u);
            if (have < need) {
                throw new LocalServer.ApiError(2, "兑换此礼品需要" + need + "个棒棒糖\n" + "您当前棒棒糖数为："
                        + have + " \n" + "赶快去做任务获取棒棒糖吧！");
            }
            JSONObject swop = new JSONObject(true);
            String id = st.nextId();
            swop.put("user_gift_swop_id", id);
            swop.put("user_account_id", u.id);
            swop.put("gift_id", gift.getString("gift_id"));
            swop.put("name", gift.getString("name"));
            swop.put("picture", gift.getString("picture"));
            swop.put("spea", String.valueOf(need));
            swop.put("create_time", now());
            swop.put("contacter", address.getString("contacter"));
            swop.put("telephone", address.getString("telephone"));
            swop.put("region_id", address.getString("region_id"));
            swop.put("region", address.getString("region"));
            swop.put("address", address.getString("address"));
            st.table("gift_swops").put(id, swop);
            addSpea(st, u, -need, "兑换礼品：" + gift.getString("name"));
            JSONObject out = new JSONObject(true);
            out.put("user_gift_swop_id", id);
            out.put("spea", String.valueOf(spea(u)));
            return out;
        });

        // the caller's exchanges, newest first: data {list, pageindex, pagecount}
        s.on("gift/swop/records", req -> {
            Store.User u = login(st, req);
            return LocalServer.page(rowsOf(st, "gift_swops", u.id), req);
        });

        // the caller's lollipop records, newest first: data {spea, list, pageindex, pagecount}
        s.on("gift/spea/records", req -> {
            Store.User u = login(st, req);
            JSONObject out = LocalServer.page(rowsOf(st, "spea_records", u.id), req);
            out.put("spea", String.valueOf(spea(u)));
            return out;
        });

        // ---- delivery addresses ----

        s.on("user/address/list", req -> addressList(st, login(st, req)));
        s.on("user/address/mine", req -> addressList(st, login(st, req)));

        // add (no user_address_id) or change an address
        s.on("user/address/modify", req -> {
            Store.User u = login(st, req);
            JSONObject fields = checkAddress(req.body);
            String id = req.str("user_address_id");
            Map<String, JSONObject> t = st.table("addresses");
            JSONObject row;
            if (id.isEmpty()) {
                id = st.nextId();
                row = new JSONObject(true);
                row.put("user_address_id", id);
                row.put("user_account_id", u.id);
                row.put("is_default", addresses(st, u).isEmpty() ? "1" : "0");
                t.put(id, row);
            } else {
                row = ownAddress(st, u, id);
            }
            row.putAll(fields);
            return row;
        });

        s.on("user/address/default", req -> {
            Store.User u = login(st, req);
            JSONObject row = ownAddress(st, u, req.str("user_address_id"));
            for (JSONObject a : addresses(st, u)) a.put("is_default", "0");
            row.put("is_default", "1");
            return row;
        });

        s.on("user/address/delete", req -> {
            Store.User u = login(st, req);
            JSONObject row = ownAddress(st, u, req.str("user_address_id"));
            st.table("addresses").remove(row.getString("user_address_id"));
            List<JSONObject> rest = addresses(st, u);
            if ("1".equals(row.getString("is_default")) && !rest.isEmpty()) rest.get(0).put("is_default", "1");
            return new JSONObject();
        });

        // ---- invite codes and talent detections ----

        // the caller's own code: data {own_code}
        s.on("user/invite/code", req -> {
            JSONObject out = new JSONObject(true);
            out.put("own_code", code(login(st, req)));
            return out;
        });

        // whose code is this (registering with an invite code): data {invite_user_account_id, phone, code}
        s.on("user/invite/check", req -> {
            String code = req.str("code").trim();
            for (Store.User owner : st.users.values()) {
                if (code(owner).equalsIgnoreCase(code)) {
                    JSONObject out = new JSONObject(true);
                    out.put("invite_user_account_id", owner.id);
                    out.put("user_account_id", owner.id);
                    out.put("phone", owner.phone);
                    out.put("code", code(owner));
                    return out;
                }
            }
            throw new LocalServer.ApiError(1, "邀请码不存在，请核对后再输入！");
        });

        // the invite-code page: own code, who accepted it, and the talent detections it unlocked
        s.on("user/invite/genius", req -> {
            Store.User u = login(st, req);
            List<Store.User> accepted = accepted(st, u);
            JSONObject out = new JSONObject(true);
            out.put("own_code", code(u));
            JSONArray accepts = new JSONArray();
            for (Store.User a : accepted) {
                JSONObject one = new JSONObject(true);
                one.put("user_account_id", a.id);
                one.put("phone", a.phone);
                accepts.add(one);
            }
            out.put("accepts", accepts);
            JSONArray detections = new JSONArray();
            JSONArray obtained = new JSONArray();
            int deficit = 0;
            String next = null;
            JSONArray seeded = st.seed.getJSONArray("talent_detections");
            for (int i = 0; seeded != null && i < seeded.size(); i++) {
                JSONObject d = (JSONObject) seeded.getJSONObject(i).clone();
                int need = d.getIntValue("need_invites");
                boolean has = accepted.size() >= need;
                d.put("obtained", has ? "1" : "0");
                d.put("received", talentAddress(st, u, d.getString("talent_detection_id")) != null ? "1" : "0");
                if (has) {
                    obtained.add(d.getString("talent_detection_id"));
                } else if (next == null) {
                    next = d.getString("name");
                    deficit = need - accepted.size();
                }
                detections.add(d);
            }
            out.put("obtained_detections", obtained);
            out.put("detections", detections);
            JSONObject epilog = new JSONObject(true);
            epilog.put("invite_count", String.valueOf(accepted.size()));
            epilog.put("defic_count", String.valueOf(deficit));
            out.put("epilog", epilog);
            JSONObject stimulate = new JSONObject(true);
            stimulate.put("spea", next == null ? "天赋线索已全部解锁"
                    : "再邀请" + deficit + "人就能解锁" + next);
            stimulate.put("count", String.valueOf(deficit));
            out.put("stimulate", stimulate);
            return out;
        });

        // where to send an obtained talent detection: talent_detection_id, address {...}
        s.on("user/invite/talentaddress", req -> {
            Store.User u = login(st, req);
            String detectionId = req.str("talent_detection_id");
            JSONObject detection = null;
            JSONArray seeded = st.seed.getJSONArray("talent_detections");
            for (int i = 0; seeded != null && i < seeded.size(); i++) {
                if (detectionId.equals(seeded.getJSONObject(i).getString("talent_detection_id"))) detection = seeded.getJSONObject(i);
            }
            if (detection == null) throw new LocalServer.ApiError(1, "该天赋检测不存在！");
            if (accepted(st, u).size() < detection.getIntValue("need_invites")) {
                throw new LocalServer.ApiError(2, "您还未获得该天赋检测，快去邀请好友吧！");
            }
            if (talentAddress(st, u, detectionId) != null) throw new LocalServer.ApiError(3, "您已提交过收货信息！");
            JSONObject row = new JSONObject(true);
            String id = st.nextId();
            row.put("talent_address_id", id);
            row.put("user_account_id", u.id);
            row.put("talent_detection_id", detectionId);
            row.putAll(resolveAddress(st, u, req.body.getJSONObject("address")));
            row.put("create_time", now());
            st.table("talent_addresses").put(id, row);
            return row;
        });

        // ---- push ----

        // the device's push client id, by account (or "0" before login)
        s.on("global/push/cid", req -> {
            String cid = req.str("cid");
            if (cid.isEmpty()) throw new LocalServer.ApiError(1, "cid为空");
            Store.User u = req.user(st);
            String key = u != null ? u.id : (req.str("user_account_id").isEmpty() ? "0" : req.str("user_account_id"));
            JSONObject row = new JSONObject(true);
            row.put("user_account_id", key);
            row.put("cid", cid);
            row.put("update_time", now());
            st.table("push_clients").put(key, row);
            return row;
        });

        // a received push message: status, redirect (the message), content -> the stored message
        s.on("global/push/report", req -> {
            Store.User u = login(st, req);
            JSONObject redirect = req.body.getJSONObject("redirect");
            JSONObject row = new JSONObject(true);
            String id = st.nextId();
            row.put("msg_id", id);
            row.put("user_account_id", u.id);
            row.put("type", redirect == null ? "" : redirect.getString("type"));
            row.put("content", req.str("content"));
            row.put("url", redirect == null ? "" : redirect.getString("href"));
            row.put("expand", redirect == null ? "" : redirect.toJSONString());
            row.put("status", req.str("status"));
            row.put("send_time", now());
            row.put("receive_time", now());
            row.put("isread", "0");
            st.table("push_messages").put(id, row);
            return row;
        });

        // ---- app update ----

        // the newest version: data {version, content, downloadPath, size}; "version" in the body is the
        // app's own, and need_update says whether the served one is newer
        s.on("global/version/check", req -> {
            JSONObject v = st.seed.getJSONObject("app_version");
            JSONObject out = new JSONObject(true);
            out.put("version", v.getString("version"));
            out.put("content", v.getString("content"));
            out.put("downloadPath", s.baseUrl() + "global/version/apk");
            out.put("size", apk(st).length);
            String mine = req.str("version");
            out.put("need_update", mine.isEmpty() || compareVersions(v.getString("version"), mine) > 0 ? "1" : "0");
            return out;
        });

        // the update file itself; a "Range: bytes=a-b" header answers that part only
        s.on("global/version/apk", req -> {
            byte[] file = apk(st);
            String range = req.headers.get("range");
            if (range != null && range.startsWith("bytes=")) {
                String[] ab = range.substring(6).split("-", -1);
                int from = ab[0].isEmpty() ? 0 : Integer.parseInt(ab[0].trim());
                int to = ab.length < 2 || ab[1].isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(ab[1].trim()), file.length - 1);
                if (from > to) return new byte[0];
                return Arrays.copyOfRange(file, from, to + 1);
            }
            return file;
        });
    }

    // ---- lollipops ----

    /** The account's lollipop balance (info "spea", 0 when unset). */
    static int spea(Store.User u) {
        try {
            return Integer.parseInt(String.valueOf(u.info.get("spea")).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Changes the account's balance by delta and records why (e.g. a finished duty: +10; an
     * exchange: -50). Other areas that award lollipops call this.
     */
    static void addSpea(Store st, Store.User u, int delta, String reason) {
        u.info.put("spea", String.valueOf(spea(u) + delta));
        JSONObject r = new JSONObject(true);
        String id = st.nextId();
        r.put("spea_record_id", id);
        r.put("user_account_id", u.id);
        r.put("reason", reason);
        r.put("spea", (delta >= 0 ? "+" : "") + delta);
        r.put("create_time", now());
        st.table("spea_records").put(id, r);
    }

    // ---- helpers ----

    static Store.User login(Store st, LocalServer.Request req) throws LocalServer.ApiError {
        Store.User u = req.user(st);
        if (u == null) throw new LocalServer.ApiError(401, NOT_LOGGED_IN);
        return u;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static JSONObject gift(Store st, String giftId) {
        JSONArray gifts = st.seed.getJSONArray("gifts");
        for (int i = 0; gifts != null && i < gifts.size(); i++) {
            if (gifts.getJSONObject(i).getString("gift_id").equals(giftId)) return gifts.getJSONObject(i);
        }
        return null;
    }

    /** The user's rows of a table, newest first. */
    static List<JSONObject> rowsOf(Store st, String table, String userId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : st.table(table).values()) {
            if (userId.equals(r.getString("user_account_id"))) rows.add(r);
        }
        Collections.reverse(rows);
        return rows;
    }

    static List<JSONObject> addresses(Store st, Store.User u) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : st.table("addresses").values()) {
            if (u.id.equals(r.getString("user_account_id"))) rows.add(r);
        }
        return rows;
    }

    /** The account's addresses, the default one first: data {list}. */
    static JSONObject addressList(Store st, Store.User u) {
        List<JSONObject> rows = addresses(st, u);
        JSONArray list = new JSONArray();
        for (JSONObject r : rows) if ("1".equals(r.getString("is_default"))) list.add(r);
        for (JSONObject r : rows) if (!"1".equals(r.getString("is_default"))) list.add(r);
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        return out;
    }

    static JSONObject ownAddress(Store st, Store.User u, String id) throws LocalServer.ApiError {
        JSONObject row = st.table("addresses").get(id);
        if (row == null || !u.id.equals(row.getString("user_account_id"))) {
            throw new LocalServer.ApiError(1, "该收货地址不存在！");
        }
        return row;
    }

    /** The address fields of a form, checked as the app's forms check them. */
    static JSONObject checkAddress(JSONObject in) throws LocalServer.ApiError {
        if (in == null) in = new JSONObject();
        String contacter = trim(in.getString("contacter"));
        String telephone = trim(in.getString("telephone"));
        String regionId = trim(in.getString("region_id"));
        String address = trim(in.getString("address"));
        if (contacter.isEmpty()) throw new LocalServer.ApiError(1, "请输入收货人姓名");
        if (telephone.isEmpty()) throw new LocalServer.ApiError(1, "请输入手机号码");
        if (telephone.length() != 11) throw new LocalServer.ApiError(1, "请输入11位手机号码");
        if (regionId.isEmpty()) throw new LocalServer.ApiError(1, "请选择所在地区");
        if (address.isEmpty()) throw new LocalServer.ApiError(1, "请输入详细地址");
        JSONObject out = new JSONObject(true);
        out.put("contacter", contacter);
        out.put("telephone", telephone);
        out.put("region_id", regionId);
        String region = trim(in.getString("region"));
        out.put("region", region.isEmpty() ? regionName(regionId) : region);
        out.put("address", address);
        return out;
    }

    /** "province,city,zone" of a region id (the app's forms send the id only), empty when unknown. */
    static String regionName(String regionId) {
        try {
            List<String> names = AccountApi.regionPath(regionId);
            return names == null ? "" : String.join(",", names);
        } catch (Exception e) {
            return "";
        }
    }

    /** An exchange's address: a saved one by user_address_id, or the typed-in fields. */
    static JSONObject resolveAddress(Store st, Store.User u, JSONObject in) throws LocalServer.ApiError {
        if (in != null && !trim(in.getString("user_address_id")).isEmpty()) {
            JSONObject saved = ownAddress(st, u, trim(in.getString("user_address_id")));
            JSONObject out = new JSONObject(true);
            for (String k : new String[] {"contacter", "telephone", "region_id", "region", "address"}) out.put(k, saved.getString(k));
            return out;
        }
        return checkAddress(in);
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** The account's own invite code. */
    static String code(Store.User u) {
        return "LV" + u.id;
    }

    /** The accounts registered with u's invite code (their info invite_user_account_id or accept_code). */
    static List<Store.User> accepted(Store st, Store.User u) {
        List<Store.User> out = new ArrayList<Store.User>();
        for (Store.User other : st.users.values()) {
            if (other == u) continue;
            if (u.id.equals(other.info.getString("invite_user_account_id"))
                    || code(u).equalsIgnoreCase(trim(other.info.getString("accept_code")))) {
                out.add(other);
            }
        }
        return out;
    }

    static JSONObject talentAddress(Store st, Store.User u, String detectionId) {
        for (JSONObject r : st.table("talent_addresses").values()) {
            if (u.id.equals(r.getString("user_account_id")) && detectionId.equals(r.getString("talent_detection_id"))) return r;
        }
        return null;
    }

    /** The served update file: small bytes made from the seeded version (kept in the files store). */
    static byte[] apk(Store st) {
        String key = "update/LorvalioClient.apk";
        byte[] file = st.files.get(key);
        if (file == null) {
            JSONObject v = st.seed.getJSONObject("app_version");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < v.getIntValue("size_kb") * 16; i++) {
                sb.append("LorvalioClient ").append(v.getString("version")).append(" block ").append(i).append('\n');
            }
            file = sb.toString().getBytes(StandardCharsets.UTF_8);
            st.files.put(key, file);
        }
        return file;
    }

    /** Compares dotted versions: "2.1" > "2.0.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? LocalServer.parse(x[i], 0) : 0, q = i < y.length ? LocalServer.parse(y[i], 0) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }
}
