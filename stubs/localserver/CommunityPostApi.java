/* Server replacement (see LocalServer): the paths of one area of the app. */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Community III and IV: the courtyards' entries (experiences category 2, accompany activities
 * category 3, shared goods category 1): publish, query, detail, remove, share, hot activities,
 * upload token and settings; comments, likes and collections; a blogger's profile; and the
 * courtyard's management (details and update, members, blacklist, deleting members, applying to
 * be and resigning as its administrator).
 *
 * Most answers carry "error_info" {"errorcode":"0","error_text":...} in their data, as the older
 * screens read it. Tables: "entries" (shared with CommunityApi, PostBean-shaped rows),
 * "entry_comments" (entry_comment_id -> comment), "entry_thumbs" (entry_id:user -> like),
 * "entry_collects" (entry_id:user -> row with the time), "entry_shares", "admin_applications",
 * "resignations"; the courtyards' "courtyards" and "courtyard_members" tables (CommunityApi) give
 * the administrator (a courtyard's user_account_id) and the members; a member row's "forbid" is
 * "1" while the member is on the blacklist.
 */
class CommunityPostApi {

    static void register(LocalServer s) {
        final Store store = s.store;

        // Entries of a courtyard or of one author, in the older screens' form.
        s.on("community/entry/query", req -> {
            Store.User u = req.user(store);
            JSONArray list = CommunityApi.entries(store, req, req.str("courtyard_id"), req.str("category"), req.str("mine_user_account_id"));
            for (int i = 0; i < list.size(); i++) {
                flags(store, list.getJSONObject(i), u);
            }
            JSONObject data = ok("");
            data.put("list", list);
            data.put("end", list.size() >= CommunityApi.pageSize(req));
            data.put("state", list.size() >= CommunityApi.pageSize(req) ? 11981 : 11980);
            return data;
        });

        // One entry with its author, courtyard, counts and the caller's like/collect flags.
        s.on("community/entry/detail", req -> {
            JSONObject e = entry(store, req.str("entry_id"));
            JSONObject data = ok("");
            data.put("entry", view(store, e, req.user(store)));
            return data;
        });

        // Publish an entry into a courtyard the caller is a member of.
        s.on("community/entry/publish", req -> {
            Store.User u = login(store, req);
            String courtyardId = req.str("courtyard_id");
            JSONObject c = store.table("courtyards").get(courtyardId);
            if (c == null) throw new LocalServer.ApiError(1, "没有这个大院");
            JSONObject member = store.table("courtyard_members").get(courtyardId + ":" + u.id);
            if (member == null && !u.id.equals(c.getString("user_account_id"))) {
                throw new LocalServer.ApiError(1, "请先加入大院再发布");
            }
            if (member != null && "1".equals(member.getString("forbid"))) {
                throw new LocalServer.ApiError(1, "你在这个大院的黑名单里");
            }
            String category = req.str("category");
            JSONArray files = req.body.getJSONArray("file");
            String content = req.str("content");
            if (!"1".equals(category) && !"2".equals(category) && !"3".equals(category)) {
                throw new LocalServer.ApiError(1, "未知的动态类型");
            }
            if (content.trim().isEmpty() && (files == null || files.isEmpty()) && !"3".equals(category)) {
                throw new LocalServer.ApiError(1, "写点什么或者加张图片吧");
            }
            JSONObject e = new JSONObject(true);
            String entryId = store.nextId();
            e.put("entry_id", entryId);
            e.put("user_account_id", u.id);
            e.put("courtyard_id", courtyardId);
            e.put("category", category);
            e.put("content", content);
            e.put("file", files == null ? new JSONArray() : files);
            e.put("longitude", req.str("longitude"));
            e.put("latitude", req.str("latitude"));
            e.put("place", req.str("place"));
            e.put("create_time", CommunityApi.now());
            e.put("comment", "0");
            e.put("thumb", "0");
            if ("3".equals(category)) {
                if (req.str("offer_tag").trim().isEmpty()) throw new LocalServer.ApiError(1, "说说一起去做什么");
                if (req.str("offer_place").trim().isEmpty()) throw new LocalServer.ApiError(1, "说说在哪里集合");
                if (!future(req.str("offer_time"))) throw new LocalServer.ApiError(1, "开始时间已过");
                e.put("offer_title", req.str("offer_tag"));
                e.put("offer_tag", req.str("offer_tag"));
                e.put("offer_time", req.str("offer_time"));
                e.put("offer_place", req.str("offer_place"));
            }
            if ("1".equals(category)) {
                if (req.str("share_flag").isEmpty()) throw new LocalServer.ApiError(1, "请选择闲置的分享方式");
                if ("3".equals(req.str("share_flag"))) {
                    try {
                        if (Double.parseDouble(req.str("share_price").trim()) <= 0) throw new NumberFormatException();
                    } catch (NumberFormatException ex) {
                        throw new LocalServer.ApiError(1, "价格请填数字");
                    }
                }
                e.put("share_flag", req.str("share_flag"));
                e.put("share_price", req.str("share_price"));
            }
            store.table("entries").put(entryId, e);
            JSONObject data = ok("发布成功");
            data.put("entry", view(store, e, u));
            return data;
        });

        // Remove an entry: its author or the courtyard's administrator; its comments and likes go too.
        s.on("community/entry/remove", req -> {
            Store.User u = login(store, req);
            JSONObject e = entry(store, req.str("entry_id"));
            JSONObject c = store.table("courtyards").get(e.getString("courtyard_id"));
            boolean admin = c != null && u.id.equals(c.getString("user_account_id"));
            if (!u.id.equals(e.getString("user_account_id")) && !admin) {
                throw new LocalServer.ApiError(1, "只有作者可以删除这条动态");
            }
            String entryId = e.getString("entry_id");
            store.table("entries").remove(entryId);
            removeWhere(store.table("entry_comments"), "entry_id", entryId);
            removeWhere(store.table("entry_thumbs"), "entry_id", entryId);
            removeWhere(store.table("entry_collects"), "entry_id", entryId);
            return ok("已删除");
        });

        // A share of a published entry (a screenshot or a file, with its text).
        s.on("community/entry/share", req -> {
            Store.User u = login(store, req);
            JSONObject row = new JSONObject(true);
            String id = store.nextId();
            row.put("share_id", id);
            row.put("user_account_id", u.id);
            row.put("file", req.body.getJSONArray("file"));
            row.put("content", req.str("content"));
            row.put("create_time", CommunityApi.now());
            store.table("entry_shares").put(id, row);
            return ok("分享成功");
        });

        // The accompany activities published most (their "what to do"), most first.
        s.on("community/activity/hot", req -> {
            final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            for (JSONObject e : store.table("entries").values()) {
                String tag = e.getString("offer_tag");
                if ("3".equals(e.getString("category")) && tag != null && !tag.trim().isEmpty()) {
                    counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
                }
            }
            List<String> tags = new ArrayList<String>(counts.keySet());
            Collections.sort(tags, new Comparator<String>() {
                public int compare(String a, String b) {
                    return counts.get(b) - counts.get(a);
                }
            });
            JSONObject data = ok("");
            data.put("list", new JSONArray(new ArrayList<Object>(CommunityApi.limit(tags, 10))));
            return data;
        });

        // An upload token for the image host (the upload goes to "/", see CoreApi); settings too.
        s.on("community/upload/token", req -> token());
        s.on("community/upload/config", req -> {
            JSONObject data = ok("");
            data.put("token", token());
            data.put("image_server", s.baseUrl() + "files");
            return data;
        });

        // Comments of an entry, newest first, after last_create_time or last_entry_comment_id.
        s.on("community/comment/list", req -> entryRows(store, req, "entry_comments", "entry_comment_id"));

        // Comment on an entry; an empty comment is refused.
        s.on("community/comment/add", req -> {
            Store.User u = login(store, req);
            JSONObject e = entry(store, req.str("entry_id"));
            String content = req.str("content");
            if (content.trim().isEmpty()) throw new LocalServer.ApiError(1, "请先写评论");
            JSONObject c = new JSONObject(true);
            String id = store.nextId();
            c.put("entry_comment_id", id);
            c.put("entry_id", e.getString("entry_id"));
            c.put("user_account_id", u.id);
            c.put("content", content);
            c.put("reply_entry_comment_id", req.str("reply_entry_comment_id"));
            c.put("reply_user_account_id", req.str("reply_user_account_id"));
            c.put("create_time", String.valueOf(System.currentTimeMillis()));
            store.table("entry_comments").put(id, c);
            e.put("comment", String.valueOf(countWhere(store.table("entry_comments"), "entry_id", e.getString("entry_id"))));
            JSONObject data = ok("评论成功");
            data.put("comment", withUser(store, c));
            data.put("comment_count", e.getString("comment"));
            return data;
        });

        // Likes of an entry, newest first, after last_create_time.
        s.on("community/thumb/list", req -> entryRows(store, req, "entry_thumbs", null));

        // Like an entry (once per user).
        s.on("community/thumb/add", req -> {
            Store.User u = login(store, req);
            JSONObject e = entry(store, req.str("entry_id"));
            String key = e.getString("entry_id") + ":" + u.id;
            if (store.table("entry_thumbs").containsKey(key)) throw new LocalServer.ApiError(1, "你已经赞过了");
            JSONObject t = new JSONObject(true);
            t.put("entry_id", e.getString("entry_id"));
            t.put("user_account_id", u.id);
            t.put("create_time", String.valueOf(System.currentTimeMillis()));
            store.table("entry_thumbs").put(key, t);
            e.put("thumb", String.valueOf(countWhere(store.table("entry_thumbs"), "entry_id", e.getString("entry_id"))));
            JSONObject data = ok("已赞");
            data.put("thumb", e.getString("thumb"));
            return data;
        });

        // Collect an entry, or (collected "1": it is collected now) drop it from the collection.
        s.on("community/entry/collect", req -> {
            Store.User u = login(store, req);
            JSONObject e = entry(store, req.str("entry_id"));
            String key = e.getString("entry_id") + ":" + u.id;
            Map<String, JSONObject> collects = store.table("entry_collects");
            JSONObject data;
            if ("1".equals(req.str("collected"))) {
                collects.remove(key);
                data = ok("已取消收藏");
                data.put("collected", "0");
            } else {
                JSONObject row = new JSONObject(true);
                row.put("entry_id", e.getString("entry_id"));
                row.put("user_account_id", u.id);
                row.put("create_time", CommunityApi.now());
                collects.put(key, row);
                data = ok("收藏成功");
                data.put("collected", "1");
            }
            return data;
        });

        // A blogger's public profile.
        s.on("community/user/info", req -> {
            String id = req.str("user_account_id");
            Store.User user = store.users.get(id);
            if (user == null) throw new LocalServer.ApiError(1, "没有这个用户");
            JSONObject data = ok("");
            data.putAll(CommunityApi.userInfo(store, id));
            String place = user.info.getString("place");
            if (place == null) {
                place = (nz(user.info.getString("province")) + " " + nz(user.info.getString("city")) + " " + nz(user.info.getString("zone"))).trim();
            }
            data.put("place", place);
            return data;
        });

        // ---- management (the courtyard's administrator only)

        s.on("community/manage/detail", req -> {
            JSONObject c = admin(store, req);
            JSONObject data = ok("");
            JSONObject courtyard = new JSONObject(true);
            for (String key : new String[]{"courtyard_id", "courtyard_uid", "name", "cover", "portrait", "notice", "address", "latitude", "longitude"}) {
                courtyard.put(key, c.get(key) == null ? "" : String.valueOf(c.get(key)));
            }
            data.put("courtyard", courtyard);
            return data;
        });

        s.on("community/manage/update", req -> {
            JSONObject c = admin(store, req);
            int changed = 0;
            for (String key : new String[]{"name", "notice", "portrait", "cover"}) {
                if (req.body.containsKey(key)) {
                    String value = req.str(key).trim();
                    if (value.isEmpty() && "name".equals(key)) throw new LocalServer.ApiError(1, "名字不能为空");
                    c.put(key, value);
                    changed++;
                }
            }
            if (changed == 0) throw new LocalServer.ApiError(1, "没有要修改的内容");
            return ok("已保存");
        });

        s.on("community/member/list", req -> members(store, req, false));
        s.on("community/member/blacklist", req -> members(store, req, true));

        s.on("community/member/forbid", req -> setForbid(store, req, "1", "已拉入黑名单"));
        s.on("community/member/unforbid", req -> setForbid(store, req, "0", "已移出黑名单"));

        s.on("community/member/delete", req -> {
            JSONObject c = admin(store, req);
            JSONArray ids = req.body.getJSONArray("del_user_account_id");
            if (ids == null || ids.isEmpty()) throw new LocalServer.ApiError(1, "请选择要删除的成员");
            int removed = 0;
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.getString(i);
                if (id.equals(c.getString("user_account_id"))) throw new LocalServer.ApiError(1, "不能删除管理员");
                if (store.table("courtyard_members").remove(c.getString("courtyard_id") + ":" + id) != null) removed++;
            }
            c.put("people", Math.max(0, c.getIntValue("people") - removed));
            return ok("已删除" + removed + "人");
        });

        // Apply to be a courtyard's administrator; the fields are checked as the app checks them.
        s.on("community/manage/apply", req -> {
            Store.User u = login(store, req);
            if (req.str("user_name").trim().isEmpty()) throw new LocalServer.ApiError(1, "请输入名字");
            if (!req.str("phone").trim().matches("1\\d{10}")) throw new LocalServer.ApiError(1, "请输入有效的手机号码");
            if (!req.str("qq").trim().matches("\\d{5,13}")) throw new LocalServer.ApiError(1, "请输入有效的QQ号");
            for (JSONObject a : store.table("admin_applications").values()) {
                if (u.id.equals(a.getString("user_account_id")) && req.str("courtyard_id").equals(a.getString("courtyard_id"))
                        && "pending".equals(a.getString("status"))) {
                    throw new LocalServer.ApiError(1, "你的申请正在审核中");
                }
            }
            // A place without a courtyard yet gets one, waiting for review, with the applicant to run it.
            String courtyardId = req.str("courtyard_id");
            if (!store.table("courtyards").containsKey(courtyardId)) {
                if (req.str("courtyard_uid").isEmpty()) throw new LocalServer.ApiError(1, "没有这个大院");
                courtyardId = "";
                for (JSONObject other : store.table("courtyards").values()) {
                    if (req.str("courtyard_uid").equals(other.getString("courtyard_uid"))) courtyardId = other.getString("courtyard_id");
                }
                if (courtyardId.isEmpty()) {
                    JSONObject c = new JSONObject(true);
                    courtyardId = store.nextId();
                    c.put("courtyard_id", courtyardId);
                    c.put("courtyard_uid", req.str("courtyard_uid"));
                    c.put("name", req.str("name"));
                    c.put("user_account_id", u.id);
                    c.put("cover", "");
                    c.put("portrait", "");
                    c.put("notice", "");
                    c.put("address", req.str("address"));
                    c.put("latitude", req.body.getDoubleValue("latitude"));
                    c.put("longitude", req.body.getDoubleValue("longitude"));
                    c.put("status", 2);
                    c.put("type", 1);
                    c.put("people", 0);
                    store.table("courtyards").put(courtyardId, c);
                }
            }
            JSONObject a = new JSONObject(true);
            String id = store.nextId();
            a.put("application_id", id);
            a.put("user_account_id", u.id);
            for (String key : new String[]{"courtyard_id", "courtyard_uid", "name", "latitude", "longitude", "address", "user_name", "phone", "qq"}) {
                a.put(key, req.str(key));
            }
            a.put("courtyard_id", courtyardId);
            a.put("status", "pending");
            a.put("create_time", CommunityApi.now());
            store.table("admin_applications").put(id, a);
            JSONObject data = ok("申请已提交");
            data.put("courtyard_id", courtyardId);
            return data;
        });

        // Resign: the named member (with a mobile number and a reason) becomes the administrator.
        s.on("community/manage/resign", req -> {
            Store.User u = login(store, req);
            JSONObject c = admin(store, req);
            String next = req.str("advise_user_account_id");
            if (next.isEmpty() || next.equals(u.id)) throw new LocalServer.ApiError(1, "请选择要移交的成员");
            if (!store.table("courtyard_members").containsKey(c.getString("courtyard_id") + ":" + next)) {
                throw new LocalServer.ApiError(1, "该用户不是成员");
            }
            if (req.str("advise_user_phone").trim().isEmpty()) throw new LocalServer.ApiError(1, "请输入该成员的手机号码");
            if (req.str("content").trim().isEmpty()) throw new LocalServer.ApiError(1, "请说明辞去的原因");
            JSONObject r = new JSONObject(true);
            String id = store.nextId();
            r.put("resignation_id", id);
            r.put("courtyard_id", c.getString("courtyard_id"));
            r.put("user_account_id", u.id);
            r.put("advise_user_account_id", next);
            r.put("advise_user_phone", req.str("advise_user_phone"));
            r.put("content", req.str("content"));
            r.put("create_time", CommunityApi.now());
            store.table("resignations").put(id, r);
            c.put("user_account_id", next);
            return ok("你已辞去管理员，新的管理员已设好");
        });
    }

    /** An answer's data with the older screens' "error_info". */
    static JSONObject ok(String text) {
        JSONObject data = new JSONObject(true);
        JSONObject info = new JSONObject(true);
        info.put("errorcode", "0");
        info.put("error_text", text);
        data.put("error_info", info);
        return data;
    }

    static Store.User login(Store store, LocalServer.Request req) throws LocalServer.ApiError {
        Store.User u = req.user(store);
        if (u == null) throw new LocalServer.ApiError(-1, "请先登录！");
        return u;
    }

    static JSONObject entry(Store store, String id) throws LocalServer.ApiError {
        JSONObject e = store.table("entries").get(id);
        if (e == null) throw new LocalServer.ApiError(1, "这条动态已不存在");
        return e;
    }

    /** The courtyard of the request, whose administrator the caller must be. */
    static JSONObject admin(Store store, LocalServer.Request req) throws LocalServer.ApiError {
        Store.User u = login(store, req);
        JSONObject c = store.table("courtyards").get(req.str("courtyard_id"));
        if (c == null) throw new LocalServer.ApiError(1, "没有这个大院");
        if (!u.id.equals(c.getString("user_account_id"))) {
            throw new LocalServer.ApiError(1, "只有大院的管理员可以这样做");
        }
        return c;
    }

    /** An entry as the screens show it: author, courtyard, counts and the caller's flags. */
    static JSONObject view(Store store, JSONObject e, Store.User u) {
        JSONObject row = (JSONObject) e.clone();
        row.put("user_info", CommunityApi.userInfo(store, e.getString("user_account_id")));
        JSONObject c = store.table("courtyards").get(e.getString("courtyard_id"));
        if (c != null) {
            JSONObject courtyard = new JSONObject(true);
            courtyard.put("courtyard_id", c.getString("courtyard_id"));
            courtyard.put("name", c.getString("name"));
            row.put("courtyard", courtyard);
        }
        return flags(store, row, u);
    }

    static JSONObject flags(Store store, JSONObject row, Store.User u) {
        String id = row.getString("entry_id");
        row.put("comment", String.valueOf(countWhere(store.table("entry_comments"), "entry_id", id)));
        row.put("thumb", String.valueOf(countWhere(store.table("entry_thumbs"), "entry_id", id)));
        row.put("thumbed", u != null && store.table("entry_thumbs").containsKey(id + ":" + u.id) ? "1" : "0");
        row.put("collected", u != null && store.table("entry_collects").containsKey(id + ":" + u.id) ? "1" : "0");
        return row;
    }

    /** A comment or like row with its user's name and portrait. */
    /**
     * An entry's rows of a table (comments, likes), newest first, older than the last_create_time
     * sent (and than the last_<idKey> sent, when idKey is given), at most count: data {list}.
     */
    static JSONObject entryRows(Store store, LocalServer.Request req, String table, String idKey) {
        String entryId = req.str("entry_id");
        long afterTime = CommunityApi.id(req.str("last_create_time"));
        long afterId = idKey == null ? 0 : CommunityApi.id(req.str("last_" + idKey));
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject r : store.table(table).values()) {
            if (!entryId.equals(r.getString("entry_id"))) continue;
            if (afterTime > 0 && CommunityApi.id(r.getString("create_time")) >= afterTime) continue;
            if (afterId > 0 && CommunityApi.id(r.getString(idKey)) >= afterId) continue;
            list.add(r);
        }
        Collections.reverse(list);
        JSONArray out = new JSONArray();
        for (JSONObject r : CommunityApi.limit(list, CommunityApi.count(req, 10))) {
            out.add(withUser(store, r));
        }
        JSONObject data = ok("");
        data.put("list", out);
        return data;
    }

    static JSONObject withUser(Store store, JSONObject row) {
        JSONObject out = (JSONObject) row.clone();
        JSONObject info = CommunityApi.userInfo(store, row.getString("user_account_id"));
        out.put("name", info.getString("name"));
        out.put("portrait", info.getString("portrait"));
        return out;
    }

    /** A page (index from 0, count rows) of the courtyard's members or of its blacklist. */
    static JSONObject members(Store store, LocalServer.Request req, boolean blacklist) throws LocalServer.ApiError {
        JSONObject c = store.table("courtyards").get(req.str("courtyard_id"));
        if (c == null) throw new LocalServer.ApiError(1, "没有这个大院");
        if (blacklist) admin(store, req);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject m : store.table("courtyard_members").values()) {
            if (!c.getString("courtyard_id").equals(m.getString("courtyard_id"))) continue;
            if ("1".equals(m.getString("forbid")) != blacklist) continue;
            JSONObject row = CommunityApi.userInfo(store, m.getString("user_account_id"));
            Store.User user = store.users.get(m.getString("user_account_id"));
            row.put("mobile", user == null || user.phone == null ? "" : user.phone);
            row.put("role", m.getString("user_account_id").equals(c.getString("user_account_id")) ? "1" : "0");
            row.put("forbid", blacklist ? "1" : "0");
            list.add(row);
        }
        int count = CommunityApi.count(req, 15);
        int index = (int) CommunityApi.id(req.str("index"));
        JSONArray out = new JSONArray();
        for (int i = index * count; i < list.size() && i < (index + 1) * count; i++) {
            out.add(list.get(i));
        }
        JSONObject data = ok("");
        data.put("list", out);
        return data;
    }

    static JSONObject setForbid(Store store, LocalServer.Request req, String forbid, String text) throws LocalServer.ApiError {
        JSONObject c = admin(store, req);
        String target = req.str("forbid_user_account_id");
        if (target.equals(c.getString("user_account_id"))) throw new LocalServer.ApiError(1, "不能把管理员拉入黑名单");
        JSONObject m = store.table("courtyard_members").get(c.getString("courtyard_id") + ":" + target);
        if (m == null) throw new LocalServer.ApiError(1, "该用户不是成员");
        m.put("forbid", forbid);
        return ok(text);
    }

    /** A qiniu-form upload token (access key : sign : url-safe base64 policy). */
    static String token() {
        JSONObject policy = new JSONObject(true);
        policy.put("scope", "lorvalio");
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The part between the colons is a fixed text in this stub, whereas an upload token of
        // this form carries a URL-safe Base64 HMAC-SHA1 signature of the encoded policy, made with
        // the account's secret key, for the image host to check.
        return "local:communitypoststokensign000000:" + encoded;
    }

    /** True when the "yyyy-MM-dd HH:mm:ss" time is now or later. */
    static boolean future(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() >= System.currentTimeMillis() - 1000;
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    static int countWhere(Map<String, JSONObject> table, String key, String value) {
        int n = 0;
        for (JSONObject row : table.values()) {
            if (value != null && value.equals(row.getString(key))) n++;
        }
        return n;
    }

    static void removeWhere(Map<String, JSONObject> table, String key, String value) {
        for (Iterator<JSONObject> it = table.values().iterator(); it.hasNext(); ) {
            if (value.equals(it.next().getString(key))) it.remove();
        }
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
