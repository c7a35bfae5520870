/* Server replacement (see LocalServer): the paths of one area of the app. */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Community I and II: courtyards (around, in a radius, top, detail, join, mine), the courtyards'
 * post lists, activity joins, the user's messages (community and system), chat rooms and the IM
 * token.
 *
 * Tables: "courtyards" (id -> courtyard row, seeded from seed.json "courtyards"),
 * "courtyard_members" (courtyard_id:user_account_id -> member row), "activity_joins"
 * (activity_id:user_account_id -> row), "messages" (user_message_id -> message row, "kind" is
 * "community" or "system"). Posts are read from (and published into) the "entries" table, rows in
 * the app's PostBean shape (entry_id, user_account_id, courtyard_id, category, content,
 * file [{url}], create_time, ...), which the community posts' paths share.
 */
class CommunityApi {

    /** Courtyards within this many meters count as "in" the user's radius. */
    static final int RADIUS = 3000;

    static void register(LocalServer s) {
        final Store store = s.store;
        seed(store);

        // Top courtyards, as post-like rows (courtyard and cover), most members first.
        s.on("community/courtyard/top", req -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject c : store.table("courtyards").values()) {
                if (c.getIntValue("status") == 1) list.add(c);
            }
            Collections.sort(list, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return Integer.compare(b.getIntValue("people"), a.getIntValue("people"));
                }
            });
            JSONArray out = new JSONArray();
            for (JSONObject c : limit(list, count(req, 10))) {
                JSONObject note = new JSONObject(true);
                note.put("entry_id", "");
                note.put("courtyard_id", c.getString("courtyard_id"));
                note.put("courtyard_uid", c.getString("courtyard_uid"));
                note.put("courtyard_name", c.getString("name"));
                note.put("user_account_id", "0");
                note.put("latitude", c.getDoubleValue("latitude"));
                note.put("longitude", c.getDoubleValue("longitude"));
                note.put("status", c.getIntValue("status"));
                JSONArray file = new JSONArray();
                JSONObject url = new JSONObject();
                url.put("url", c.getString("cover"));
                file.add(url);
                note.put("file", file);
                out.add(note);
            }
            return out;
        });

        // Posts around the user: every courtyard's posts, newest first, paged by last_entry_id.
        s.on("community/entry/around", req -> entries(store, req, null, null, null));

        // Courtyards around latitude/longitude: "in" the radius, else the nearest ones "out".
        s.on("community/courtyard/radius", req -> {
            double lat = req.body.getDoubleValue("latitude");
            double lng = req.body.getDoubleValue("longitude");
            Store.User u = req.user(store);
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (JSONObject c : store.table("courtyards").values()) {
                all.add(entry(store, c, u, lat, lng));
            }
            sortByDistance(all);
            JSONArray in = new JSONArray();
            JSONArray out = new JSONArray();
            for (JSONObject e : all) {
                if (Integer.parseInt(e.getString("distance")) <= RADIUS) in.add(e);
                else if (out.size() < 10) out.add(e);
            }
            JSONObject data = new JSONObject(true);
            data.put("in", in);
            data.put("out", out);
            return data;
        });

        // One courtyard: info (with the caller's join state), activities and members.
        s.on("community/courtyard/detail", req -> {
            JSONObject c = store.table("courtyards").get(req.str("courtyard_id"));
            if (c == null) throw new LocalServer.ApiError(1, "没有这个大院");
            Store.User u = req.user(store);
            JSONObject info = entry(store, c, u, req.body.getDoubleValue("latitude"), req.body.getDoubleValue("longitude"));
            info.put("notice", c.getString("notice"));
            JSONArray activities = new JSONArray();
            JSONArray seeded = c.getJSONArray("activities");
            if (seeded != null) {
                for (int i = 0; i < seeded.size(); i++) {
                    JSONObject a = (JSONObject) seeded.getJSONObject(i).clone();
                    a.put("courtyard_id", c.getString("courtyard_id"));
                    boolean joined = u != null && store.table("activity_joins").containsKey(a.getString("activity_id") + ":" + u.id);
                    a.put("join", joined ? 1 : 4);
                    activities.add(a);
                }
            }
            JSONArray members = new JSONArray();
            for (JSONObject m : store.table("courtyard_members").values()) {
                if (c.getString("courtyard_id").equals(m.getString("courtyard_id"))) {
                    members.add(userInfo(store, m.getString("user_account_id")));
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("info", info);
            data.put("activitys", activities);
            data.put("members", members);
            return data;
        });

        // Posts of one courtyard (optionally one category or one author).
        s.on("community/entry/list", req -> entries(store, req, req.str("courtyard_id"), req.str("category"), req.str("mine_user_account_id")));

        // Posts of one user (my courtyard posts, a blogger's posts).
        s.on("community/courtyard/userentries", req -> {
            String author = req.str("mine_user_account_id");
            if (author.isEmpty()) {
                Store.User u = req.user(store);
                if (u == null) throw new LocalServer.ApiError(-1, "请先登录！");
                author = u.id;
            }
            return entries(store, req, null, null, author);
        });

        // Join a courtyard. A courtyard not started yet (a place without courtyard_id) is started
        // by the joining user and waits for review (status 2).
        s.on("community/courtyard/join", req -> {
            Store.User u = req.user(store);
            if (u == null) throw new LocalServer.ApiError(-1, "请先登录！");
            Map<String, JSONObject> courtyards = store.table("courtyards");
            JSONObject c = courtyards.get(req.str("courtyard_id"));
            String message;
            if (c == null) {
                if (req.str("courtyard_uid").isEmpty() || req.str("name").isEmpty()) {
                    throw new LocalServer.ApiError(1, "没有这个大院");
                }
                for (JSONObject other : courtyards.values()) {
                    if (req.str("courtyard_uid").equals(other.getString("courtyard_uid"))) c = other;
                }
            }
            if (c == null) {
                c = new JSONObject(true);
                String id = store.nextId();
                c.put("courtyard_id", id);
                c.put("courtyard_uid", req.str("courtyard_uid"));
                c.put("name", req.str("name"));
                c.put("user_account_id", u.id);
                c.put("cover", "");
                c.put("portrait", "");
                c.put("notice", "");
                c.put("address", "");
                c.put("latitude", req.body.getDoubleValue("latitude"));
                c.put("longitude", req.body.getDoubleValue("longitude"));
                c.put("status", 2);
                c.put("type", 1);
                c.put("people", 0);
                courtyards.put(id, c);
                message = "你的大院正在审核中";
            } else {
                message = c.getIntValue("status") == 1 ? "你已加入" + c.getString("name") : "你的大院正在审核中";
            }
            String key = c.getString("courtyard_id") + ":" + u.id;
            if (!store.table("courtyard_members").containsKey(key)) {
                JSONObject m = new JSONObject(true);
                m.put("courtyard_id", c.getString("courtyard_id"));
                m.put("user_account_id", u.id);
                m.put("join_time", now());
                store.table("courtyard_members").put(key, m);
                c.put("people", c.getIntValue("people") + 1);
                addMessage(store, u.id, "0", "community", message, "{\"type\":\"5\"}");
            }
            JSONObject data = new JSONObject(true);
            data.put("courtyard_id", c.getString("courtyard_id"));
            data.put("status", c.getIntValue("status"));
            data.put("message", message);
            // The older post lists read their text from error_info / error_text.
            data.put("error_info", CommunityPostApi.ok(message).get("error_info"));
            data.put("error_text", message);
            return data;
        });

        // Join an activity of a courtyard: both ids are needed, and once is enough.
        s.on("community/activity/join", req -> {
            Store.User u = req.user(store);
            if (u == null) throw new LocalServer.ApiError(-1, "请先登录！");
            if (req.str("activity_id").isEmpty()) throw new LocalServer.ApiError(1, "缺少活动");
            if (req.str("courtyard_id").isEmpty()) throw new LocalServer.ApiError(1, "缺少大院");
            String key = req.str("activity_id") + ":" + u.id;
            if (store.table("activity_joins").containsKey(key)) throw new LocalServer.ApiError(1, "你已经参加了这个活动");
            JSONObject row = new JSONObject(true);
            row.put("activity_id", req.str("activity_id"));
            row.put("courtyard_id", req.str("courtyard_id"));
            row.put("user_account_id", u.id);
            row.put("join_time", now());
            store.table("activity_joins").put(key, row);
            return row;
        });

        // The courtyards the user joined, nearest first.
        s.on("community/courtyard/mine", req -> {
            Store.User u = req.user(store);
            String id = req.str("mine_user_account_id");
            if (id.isEmpty() && u != null) id = u.id;
            if (id.isEmpty()) throw new LocalServer.ApiError(-1, "请先登录！");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject m : store.table("courtyard_members").values()) {
                if (id.equals(m.getString("user_account_id"))) {
                    JSONObject c = store.table("courtyards").get(m.getString("courtyard_id"));
                    if (c != null) list.add(entry(store, c, store.users.get(id), req.body.getDoubleValue("latitude"), req.body.getDoubleValue("longitude")));
                }
            }
            sortByDistance(list);
            return new JSONArray(new ArrayList<Object>(limit(list, count(req, 999))));
        });

        // One image post published in each of the chosen courtyards (the user's own).
        s.on("community/entry/publishmany", req -> {
            Store.User u = req.user(store);
            if (u == null) throw new LocalServer.ApiError(-1, "请先登录！");
            JSONArray ids = req.body.getJSONArray("courtyard_ids");
            if (ids == null || ids.isEmpty()) throw new LocalServer.ApiError(1, "请选择要分享到的大院");
            JSONArray files = req.body.getJSONArray("file");
            JSONArray made = new JSONArray();
            for (int i = 0; i < ids.size(); i++) {
                String courtyardId = ids.getString(i);
                if (!store.table("courtyard_members").containsKey(courtyardId + ":" + u.id)) {
                    throw new LocalServer.ApiError(1, "你还不是这个大院的成员");
                }
                JSONObject e = new JSONObject(true);
                String entryId = store.nextId();
                e.put("entry_id", entryId);
                e.put("user_account_id", u.id);
                e.put("courtyard_id", courtyardId);
                e.put("category", "2");
                e.put("content", req.str("content"));
                // each post its own copy: a list shared by two posts is written as a reference
                e.put("file", files == null ? new JSONArray() : JSON.parseArray(files.toJSONString()));
                e.put("create_time", now());
                e.put("comment", "0");
                e.put("thumb", "0");
                store.table("entries").put(entryId, e);
                made.add(entryId);
            }
            JSONObject data = new JSONObject(true);
            data.put("entry_ids", made);
            return data;
        });

        // The user's community messages and the system messages (seeded ones are everyone's).
        s.on("user/message/community", req -> {
            Store.User u = req.user(store);
            if (u == null) return new JSONArray();
            return messages(store, req, u.id, "community");
        });
        s.on("user/message/system", req -> {
            Store.User u = req.user(store);
            return messages(store, req, u == null ? "" : u.id, "system");
        });

        // Chat rooms near the user, nearest first, with the banner.
        s.on("community/index/chatrooms", req -> {
            double lat = req.body.getDoubleValue("latitude");
            double lng = req.body.getDoubleValue("longitude");
            List<JSONObject> rooms = new ArrayList<JSONObject>();
            JSONArray seeded = store.seed.getJSONArray("chatrooms");
            if (seeded != null) {
                for (int i = 0; i < seeded.size(); i++) {
                    JSONObject r = seeded.getJSONObject(i);
                    int d = distance(lat, lng, r.getDoubleValue("latitude"), r.getDoubleValue("longitude"));
                    if (d <= 5000) {
                        JSONObject room = new JSONObject(true);
                        room.put("chatroom_id", r.getString("chatroom_id"));
                        room.put("chatroom", r.getString("chatroom"));
                        room.put("distance", String.valueOf(d));
                        rooms.add(room);
                    }
                }
            }
            sortByDistance(rooms);
            JSONObject data = new JSONObject(true);
            JSONObject banner = store.seed.getJSONObject("chatroom_banner");
            banner = banner == null ? new JSONObject() : (JSONObject) banner.clone();
            String image = banner.getString("image");
            if (image != null && image.startsWith("seed/")) {
                // The app loads the banner by its full address: the stored files' one.
                banner.put("image", s.baseUrl() + "files/" + image);
            }
            data.put("banner", banner);
            data.put("chatrooms", rooms);
            return data;
        });

        // The IM token; the IM needs the user's name.
        s.on("global/rongcloud", req -> {
            Store.User u = req.user(store);
            if (u == null) throw new LocalServer.ApiError(-1, "请先登录！");
            String name = u.info.getString("name");
            if (name == null || name.isEmpty()) {
                // The app looks for this text to send the user to the account settings.
                throw new LocalServer.ApiError(1, "用户个人资料不全");
            }
            JSONObject data = new JSONObject(true);
            data.put("token", "im-" + u.id);
            return data;
        });
    }

    /** The seeded courtyards go into the courtyards table once. */
    static void seed(Store store) {
        JSONArray seeded = store.seed.getJSONArray("courtyards");
        if (seeded == null) return;
        for (int i = 0; i < seeded.size(); i++) {
            JSONObject c = (JSONObject) seeded.getJSONObject(i).clone();
            store.table("courtyards").put(c.getString("courtyard_id"), c);
        }
    }

    /** A courtyard as the app's VillageEntry parses it, with the caller's join state and distance. */
    static JSONObject entry(Store store, JSONObject c, Store.User u, double lat, double lng) {
        JSONObject e = new JSONObject(true);
        for (String key : new String[]{"courtyard_id", "courtyard_uid", "user_account_id", "cover", "portrait", "name", "address"}) {
            e.put(key, c.getString(key) == null ? "" : c.getString(key));
        }
        e.put("people", c.getIntValue("people"));
        e.put("status", c.getIntValue("status"));
        boolean member = u != null && store.table("courtyard_members").containsKey(c.getString("courtyard_id") + ":" + u.id);
        // join: 1 member, 2 may join
        e.put("join", member ? 1 : 2);
        boolean located = lat != 0 || lng != 0;
        e.put("distance", String.valueOf(located ? distance(lat, lng, c.getDoubleValue("latitude"), c.getDoubleValue("longitude")) : 0));
        e.put("unread", 0);
        e.put("latitude", c.getDoubleValue("latitude"));
        e.put("longitude", c.getDoubleValue("longitude"));
        e.put("type", c.containsKey("type") ? c.getIntValue("type") : 1);
        e.put("user_info", userInfo(store, c.getString("user_account_id")));
        return e;
    }

    /** A user's public part: id, name and portrait (the seeded administrator "0" has none). */
    static JSONObject userInfo(Store store, String id) {
        JSONObject info = new JSONObject(true);
        Store.User user = id == null ? null : store.users.get(id);
        info.put("user_account_id", id == null ? "" : id);
        info.put("name", user == null || user.info.getString("name") == null ? "" : user.info.getString("name"));
        info.put("portrait", user == null || user.info.getString("portrait") == null ? "" : user.info.getString("portrait"));
        return info;
    }

    /**
     * Posts, newest first, filtered by courtyard, category and author when given, after the
     * last_entry_id cursor (0 or empty: from the newest), count (or curent / pagesize) per page.
     */
    static JSONArray entries(Store store, LocalServer.Request req, String courtyardId, String category, String author) {
        long cursor = 0;
        try {
            cursor = Long.parseLong(req.str("last_entry_id"));
        } catch (NumberFormatException e) {
            cursor = 0;
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject e : store.table("entries").values()) {
            if (courtyardId != null && !courtyardId.isEmpty() && !courtyardId.equals(e.getString("courtyard_id"))) continue;
            if (category != null && !category.isEmpty() && !category.equals(e.getString("category"))) continue;
            if (author != null && !author.isEmpty() && !author.equals(e.getString("user_account_id"))) continue;
            if (cursor > 0 && id(e.getString("entry_id")) >= cursor) continue;
            list.add(e);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(id(b.getString("entry_id")), id(a.getString("entry_id")));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject e : limit(list, pageSize(req))) {
            JSONObject row = (JSONObject) e.clone();
            row.put("user_info", userInfo(store, e.getString("user_account_id")));
            JSONObject c = store.table("courtyards").get(e.getString("courtyard_id"));
            if (c != null) {
                JSONObject courtyard = new JSONObject(true);
                courtyard.put("courtyard_id", c.getString("courtyard_id"));
                courtyard.put("courtyard_uid", c.getString("courtyard_uid"));
                courtyard.put("name", c.getString("name"));
                row.put("courtyard", courtyard);
            }
            out.add(row);
        }
        return out;
    }

    /** One kind of the user's messages (system ones include the seeded ones), newest first. */
    static JSONArray messages(Store store, LocalServer.Request req, String userId, String kind) {
        long cursor = id(req.str("last_user_message_id"));
        List<JSONObject> list = new ArrayList<JSONObject>();
        if ("system".equals(kind)) {
            JSONArray seeded = store.seed.getJSONArray("system_messages");
            if (seeded != null) {
                for (int i = 0; i < seeded.size(); i++) list.add(seeded.getJSONObject(i));
            }
        }
        for (JSONObject m : store.table("messages").values()) {
            if (kind.equals(m.getString("kind")) && userId.equals(m.getString("receive_user_account_id"))) list.add(m);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(id(b.getString("user_message_id")), id(a.getString("user_message_id")));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject m : list) {
            if (cursor > 0 && id(m.getString("user_message_id")) >= cursor) continue;
            if (out.size() >= count(req, 15)) break;
            JSONObject row = (JSONObject) m.clone();
            // the app's own messages (sender "0") go without a sender, so the app names itself
            if (store.users.containsKey(m.getString("send_user_account_id"))) {
                row.put("send_user_info", userInfo(store, m.getString("send_user_account_id")));
            }
            out.add(row);
        }
        return out;
    }

    /** Stores a message for the user; redirect is the JSON text of where a click leads. */
    static void addMessage(Store store, String to, String from, String kind, String content, String redirect) {
        JSONObject m = new JSONObject(true);
        String id = store.nextId();
        m.put("user_message_id", id);
        m.put("message_id", id);
        m.put("send_user_account_id", from);
        m.put("receive_user_account_id", to);
        m.put("content", content);
        m.put("level", "community".equals(kind) ? "2" : "1");
        m.put("redirect", redirect);
        m.put("status", "0");
        m.put("create_time", now());
        m.put("isChat", "0");
        m.put("kind", kind);
        store.table("messages").put(id, m);
    }

    static int count(LocalServer.Request req, int fallback) {
        for (String key : new String[]{"count", "curent", "pagesize"}) {
            try {
                int n = Integer.parseInt(req.str(key));
                if (n > 0) return n;
            } catch (NumberFormatException e) {
                // try the next key
            }
        }
        return fallback;
    }

    /** Posts per page: the count sent, else the page of the category's screen (activities 15, shared goods 20). */
    static int pageSize(LocalServer.Request req) {
        return count(req, "3".equals(req.str("category")) ? 15 : "1".equals(req.str("category")) ? 20 : 10);
    }

    static <T> List<T> limit(List<T> list, int n) {
        return list.size() <= n ? list : list.subList(0, n);
    }

    static long id(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static void sortByDistance(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(Integer.parseInt(a.getString("distance")), Integer.parseInt(b.getString("distance")));
            }
        });
    }

    /** Meters between two points (haversine). */
    static int distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
