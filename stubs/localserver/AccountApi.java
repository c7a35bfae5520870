/* Server replacement (see LocalServer): the paths of one area of the app. */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Account and settings: SMS codes (printed, not texted), register, login, find/set password,
 * third-party login, the profile (name, avatar, sex, region), settings, feedback, orders,
 * invitations, the community collections and the protocol/policy pages.
 * Passwords are kept as the app sends them (md5(md5(password))).
 * Tables: sms_codes (phone -> code), feedbacks, orders, invites.
 */
class AccountApi {

    private static final Random RANDOM = new Random();

    static void register(LocalServer s) {
        Store st = s.store;

        // SMS code: phone, type (1 register, 2 find password; absent: any) -> the code is printed
        s.on("user/sms/send", req -> {
            String phone = phone(req);
            String type = req.str("type");
            if ("2".equals(type) && byPhone(st, phone) == null) {
                throw new LocalServer.ApiError(1, "该手机号还未注册！");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            JSONObject row = new JSONObject(true);
            row.put("phone", phone);
            row.put("code", code);
            row.put("type", type);
            st.table("sms_codes").put(phone, row);
            System.out.println("SMS code for " + phone + ": " + code);
            return new JSONObject();
        });

        // login: phone, password -> token, user_account_id, phone, name, portrait
        s.on("user/main/login", req -> {
            Store.User u = byPhone(st, phone(req));
            if (u == null) throw new LocalServer.ApiError(1, "该手机号还未注册！");
            if (!u.password.equals(req.str("password"))) throw new LocalServer.ApiError(1, "密码错误！");
            return session(u);
        });

        // register: phone, password, code -> status 1 (new) or 2 (the account exists, same password)
        s.on("user/main/register", req -> {
            String phone = phone(req);
            checkCode(st, phone, req.str("code"));
            Store.User u = byPhone(st, phone);
            if (u != null) {
                if (!u.password.equals(req.str("password"))) throw new LocalServer.ApiError(1, "该账号已存在，请登录！");
                useCode(st, phone);
                JSONObject out = session(u);
                out.put("status", 2);
                return out;
            }
            u = newUser(st, phone, password(req));
            useCode(st, phone);
            JSONObject out = session(u);
            out.put("status", 1);
            return out;
        });

        // find password: phone, password, code
        s.on("user/main/passphrases", req -> {
            String phone = phone(req);
            Store.User u = byPhone(st, phone);
            if (u == null) throw new LocalServer.ApiError(1, "该手机号还未注册！");
            checkCode(st, phone, req.str("code"));
            u.password = password(req);
            u.token = null;
            useCode(st, phone);
            return new JSONObject();
        });

        // set password after the SMS code (newer screens): creates the account when it is new
        s.on("user/main/setpassword", req -> {
            String phone = phone(req);
            checkCode(st, phone, req.str("code"));
            Store.User u = byPhone(st, phone);
            if (u == null) {
                u = newUser(st, phone, password(req));
                if (!req.str("invite_user_account_id").isEmpty()) u.info.put("invite_user_account_id", req.str("invite_user_account_id"));
                if (!req.str("accept_code").isEmpty()) u.info.put("accept_code", req.str("accept_code"));
            } else {
                u.password = password(req);
            }
            useCode(st, phone);
            return session(u);
        });

        // third-party login: platform, key, name, portrait, sex, region_id
        s.on("user/main/thirdlogin", req -> {
            String platform = req.str("platform");
            String key = req.str("key");
            if (platform.isEmpty() || key.isEmpty()) throw new LocalServer.ApiError(1, "登录失败");
            String bound = platform + ":" + key;
            for (Store.User u : st.users.values()) {
                JSONArray thirds = u.info.getJSONArray("thirds");
                if (thirds != null && thirds.contains(bound)) return session(u);
            }
            Store.User u = newUser(st, "", "");
            u.info.put("name", req.str("name"));
            u.info.put("portrait", req.str("portrait"));
            u.info.put("sex", req.str("sex").isEmpty() ? "0" : req.str("sex"));
            JSONArray thirds = new JSONArray();
            thirds.add(bound);
            u.info.put("thirds", thirds);
            return session(u);
        });

        // the profile: user_account_id -> the fields AccountEntity holds
        s.on("user/main/info", req -> profile(GiftUpdateApi.login(st, req)));

        // profile change: name, portrait, sex, region_id -> "1"
        s.on("user/main/modify", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            if (req.body.containsKey("name")) u.info.put("name", req.str("name"));
            if (req.body.containsKey("portrait")) u.info.put("portrait", req.str("portrait"));
            if (!req.str("sex").isEmpty()) u.info.put("sex", req.str("sex"));
            String regionId = req.str("region_id");
            if (!regionId.isEmpty() && !regionId.equals(u.info.getString("region_id"))) {
                List<String> names = regionPath(regionId);
                if (names == null) throw new LocalServer.ApiError(1, "地区不存在");
                u.info.put("region_id", regionId);
                u.info.put("region_name", String.join(",", names));
                u.info.put("province", names.size() > 0 ? names.get(0) : "");
                u.info.put("city", names.size() > 1 ? names.get(1) : "");
                u.info.put("zone", names.size() > 2 ? names.get(2) : "");
            }
            return "1";
        });

        // settings: the third-party platforms bound to the account
        s.on("user/main/seting", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            JSONArray thirds = new JSONArray();
            JSONArray bound = u.info.getJSONArray("thirds");
            for (int i = 0; bound != null && i < bound.size(); i++) {
                thirds.add(bound.getString(i).split(":")[0]);
            }
            JSONObject out = new JSONObject(true);
            out.put("thirds", thirds);
            return out;
        });

        // feedback: content -> stored; list (pageindex, pagesize) newest first; one by user_feedback_id
        s.on("user/feedback/submit", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            String content = req.str("content").trim();
            if (content.isEmpty()) throw new LocalServer.ApiError(1, "请输入反馈内容");
            String id = st.nextId();
            JSONObject row = new JSONObject(true);
            row.put("user_feedback_id", id);
            row.put("user_account_id", u.id);
            row.put("content", content);
            row.put("contact", u.phone);
            row.put("create_time", GiftUpdateApi.now());
            row.put("status", 0);
            row.put("reply_content", "");
            row.put("reply_time", "");
            st.table("feedbacks").put(id, row);
            return new JSONObject();
        });
        s.on("user/feedback/list", req -> LocalServer.page(
                GiftUpdateApi.rowsOf(st, "feedbacks", GiftUpdateApi.login(st, req).id), req));
        s.on("user/feedback/info", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            JSONObject row = st.table("feedbacks").get(req.str("user_feedback_id"));
            if (row == null || !u.id.equals(row.getString("user_account_id"))) throw new LocalServer.ApiError(1, "反馈不存在");
            return row;
        });

        // the shop orders the web shop recorded (kdt_tid), newest first, paged
        s.on("user/order/record", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            if (req.str("kdt_tid").isEmpty()) throw new LocalServer.ApiError(1, "订单号为空");
            JSONObject row = new JSONObject(true);
            row.put("user_account_id", u.id);
            row.put("kdt_tid", req.str("kdt_tid"));
            row.put("state", "WAIT_BUYER_PAY");
            row.put("create_time", GiftUpdateApi.now());
            st.table("orders").put(u.id + ":" + req.str("kdt_tid"), row);
            return "1";
        });
        s.on("user/order/mine", req -> LocalServer.page(
                GiftUpdateApi.rowsOf(st, "orders", GiftUpdateApi.login(st, req).id), req));

        // an invitation to the current child: phone, relation
        s.on("user/invite/send", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            String phone = phone(req);
            JSONObject row = new JSONObject(true);
            row.put("user_account_id", u.id);
            row.put("phone", phone);
            row.put("relation", req.str("relation"));
            row.put("user_child_id", u.info.getString("child_id"));
            row.put("create_time", GiftUpdateApi.now());
            st.table("invites").put(u.id + ":" + phone, row);
            return new JSONObject();
        });

        // the collected community posts, newest first: count [, last_create_time] -> {list}
        s.on("user/collect/community", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject c : GiftUpdateApi.rowsOf(st, "entry_collects", u.id)) {
                JSONObject e = st.table("entries").get(c.getString("entry_id"));
                if (e == null) continue;
                JSONObject row = new JSONObject(true);
                row.put("user_account_id", u.id);
                row.put("create_time", c.getString("create_time"));
                row.put("entry", CommunityPostApi.view(st, e, u));
                rows.add(row);
            }
            return BabyDutyArticleApi.collected(rows, req);
        });

        // the web pages the login and settings screens open (SystemConfig.URL_F*)
        page(s, "web/share/protocol", "用户协议", "使用Lorvalio即表示你同意只用它记录自己家庭的内容，并保管好自己的账号。");
        page(s, "web/share/policy", "隐私政策", "Lorvalio保存你的手机号、个人资料和孩子的记录，只用于运行本应用，不会出售或分享给他人。");
        page(s, "web/share/fixation", "固定任务", "每日任务按孩子的年龄一周一周安排。");
        page(s, "web/share/shaft", "成长轴", "成长轴展示孩子最初几年的每一周。");
    }

    private static void page(LocalServer s, String path, String title, String text) {
        s.on(path, req -> ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The body's phone, which must be 11 digits. */
    static String phone(LocalServer.Request req) throws LocalServer.ApiError {
        String phone = req.str("phone").trim();
        if (!phone.matches("\\d{11}")) throw new LocalServer.ApiError(1, "请输入有效的11位电话号码！");
        return phone;
    }

    static String password(LocalServer.Request req) throws LocalServer.ApiError {
        String password = req.str("password");
        if (password.isEmpty()) throw new LocalServer.ApiError(1, "请输入密码！");
        return password;
    }

    static Store.User byPhone(Store st, String phone) {
        for (Store.User u : st.users.values()) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    static void checkCode(Store st, String phone, String code) throws LocalServer.ApiError {
        JSONObject row = st.table("sms_codes").get(phone);
        if (code.trim().isEmpty()) throw new LocalServer.ApiError(1, "请输入短信验证码！");
        if (row == null || !row.getString("code").equals(code.trim())) throw new LocalServer.ApiError(1, "验证码错误！");
    }

    static void useCode(Store st, String phone) {
        st.table("sms_codes").remove(phone);
    }

    static Store.User newUser(Store st, String phone, String password) {
        Store.User u = new Store.User();
        u.id = st.nextId();
        u.phone = phone;
        u.password = password;
        u.info.put("name", "");
        u.info.put("portrait", "");
        u.info.put("sex", "0");
        u.info.put("spea", 0);
        st.users.put(u.id, u);
        return u;
    }

    /** A new token for the account and what the login screens read. */
    static JSONObject session(Store.User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        JSONObject out = new JSONObject(true);
        out.put("token", u.token);
        out.put("user_account_id", u.id);
        out.put("phone", u.phone);
        out.put("name", nz(u.info.getString("name")));
        out.put("portrait", nz(u.info.getString("portrait")));
        return out;
    }

    static JSONObject profile(Store.User u) {
        JSONObject out = new JSONObject(true);
        out.put("user_account_id", u.id);
        out.put("phone", u.phone);
        out.put("name", nz(u.info.getString("name")));
        out.put("portrait", nz(u.info.getString("portrait")));
        out.put("sex", u.info.getString("sex") == null ? "0" : u.info.getString("sex"));
        out.put("spea", u.info.get("spea") == null ? "0" : String.valueOf(u.info.get("spea")));
        out.put("user_rank_id", nz(u.info.getString("user_rank_id")));
        out.put("region_id", nz(u.info.getString("region_id")));
        out.put("region_name", nz(u.info.getString("region_name")));
        return out;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    private static JSONArray regions;

    /** The names from the province down to the region of regionId (the app's region.json), or null. */
    static synchronized List<String> regionPath(String regionId) throws Exception {
        if (regions == null) {
            File f = new File("src/main/assets/region.json");
            if (!f.exists()) f = new File(System.getProperty("lorvalio.root", "."), "src/main/assets/region.json");
            regions = JSON.parseArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
                    .getJSONObject(0).getJSONArray("range");
        }
        List<String> path = new ArrayList<String>();
        return find(regions, regionId, path) ? path : null;
    }

    private static boolean find(JSONArray list, String regionId, List<String> path) {
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject r = list.getJSONObject(i);
            path.add(r.getString("region_name"));
            if (regionId.equals(r.getString("region_id")) || find(r.getJSONArray("range"), regionId, path)) return true;
            path.remove(path.size() - 1);
        }
        return false;
    }
}
