/* Server replacement (see LocalServer): the paths of one area of the app. */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Babies (add, edit, list, choose the current child), duties (duty cards by category and age
 * position, week lists, detail, finish, music cards and their collection, the baby's age),
 * sign-in, badges, articles (list, detail, collect, my collections, daily push, comments) and
 * the settings' collections (articles, music, duties).
 * Tables: children, finished_tasks (key child:task, shared with the main page), signins,
 * music_collections, article_collections, task_collections, article_comments. Operator content from seed.json:
 * duties, duty_music, articles, badges; the main page's week_tasks are duties too.
 */
class BabyDutyArticleApi {

    static void register(LocalServer s) {
        final Store st = s.store;

        // ---- babies ----

        // add a child: name, birthday, sex, relation, portrait; the first child becomes the current one
        s.on("user/main/addchild", req -> saveChild(st, GiftUpdateApi.login(st, req), req, null));

        // edit a child (user_child_id), or add one when no id is sent (EditBabyInfoActivity)
        s.on("user/main/modifychild", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            String id = req.str("user_child_id");
            JSONObject child = id.isEmpty() ? null : st.table("children").get(id);
            if (!id.isEmpty() && !"0".equals(id) && (child == null || !u.id.equals(child.getString("user_account_id")))) {
                throw new LocalServer.ApiError(1, "宝贝信息不存在！");
            }
            return saveChild(st, u, req, child);
        });

        // the account's children, paged: data {list, pageindex, pagecount}
        s.on("user/main/children", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject c : st.table("children").values()) {
                if (u.id.equals(c.getString("user_account_id"))) rows.add(childOut(u, c));
            }
            return LocalServer.page(rows, req);
        });

        // choose the current child: the account's child_id and birthday follow it
        s.on("user/main/choosechild", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            JSONObject child = st.table("children").get(req.str("user_child_id"));
            if (child == null || !u.id.equals(child.getString("user_account_id"))) {
                throw new LocalServer.ApiError(1, "宝贝信息不存在！");
            }
            u.info.put("child_id", child.getString("user_child_id"));
            u.info.put("birthday", child.getString("birthday"));
            return childOut(u, child);
        });

        // ---- duties ----

        // duty cards of a category at a month/week position (DutyDetailListFragment)
        s.on("task/card/list", req -> {
            JSONObject out = position(st, req, true);
            JSONArray list = new JSONArray();
            if ("1".equals(out.getString("child_allow_access"))) {
                String child = childKey(st, req);
                for (JSONObject d : forMonth(seedList(st, "duties"), LocalServer.parse(out.getString("shaft_month_id"), 0))) {
                    if (req.str("category").equals(d.getString("category"))) list.add(dutyCard(st, d, child));
                }
            }
            out.put("list", list);
            return out;
        });

        // the position (month, week) and age a birthday gives
        s.on("task/card/birthday", req -> position(st, req, false));

        // music and story cards of a month, with the caller's collect marks ("1" collected)
        s.on("task/music/list", req -> {
            JSONObject out = position(st, req, true);
            Store.User u = req.user(st);
            JSONArray list = new JSONArray();
            for (JSONObject m : seedList(st, "duty_music")) {
                JSONObject card = (JSONObject) m.clone();
                card.put("shaft_month_id", out.getString("shaft_month_id"));
                card.put("collect", u != null && st.table("music_collections").containsKey(u.id + ":" + m.getString("music_statis_id")) ? "1" : "0");
                card.put("read", "0");
                card.put("fuse_flower_count", "0");
                list.add(card);
            }
            out.put("list", list);
            return out;
        });

        // collect a music card (collect "0" sent) or uncollect it (collect "1" sent): data {collect}
        s.on("task/music/collect", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            JSONObject music = find(seedList(st, "duty_music"), "music_statis_id", req.str("music_statis_id"));
            if (music == null) throw new LocalServer.ApiError(1, "该音乐故事不存在！");
            String key = u.id + ":" + music.getString("music_statis_id");
            JSONObject out = new JSONObject(true);
            if ("1".equals(req.str("collect"))) {
                st.table("music_collections").remove(key);
                out.put("collect", "0");
            } else {
                JSONObject row = new JSONObject(true);
                row.put("music_statis_id", music.getString("music_statis_id"));
                row.put("user_account_id", u.id);
                row.put("create_time", GiftUpdateApi.now());
                JSONObject statis = new JSONObject(true);
                statis.put("id", music.getString("music_statis_id"));
                statis.put("music_type", LocalServer.parse(music.getString("music_type"), 0));
                statis.put("shaft_month_id", LocalServer.parse(req.str("shaft_month_id"), 0));
                statis.put("hot", LocalServer.parse(music.getString("hot"), 0));
                statis.put("listen_times", LocalServer.parse(music.getString("listen_times"), 0));
                statis.put("music_type_name", music.getString("music_type_name"));
                row.put("music_statis", statis);
                st.table("music_collections").put(key, row);
                out.put("collect", "1");
            }
            return out;
        });

        // the baby's age: data {year, month, shaft_week_id}
        s.on("task/child/age", req -> {
            int[] age = age(birthday(st, req));
            return ageBean(age);
        });

        // the four weeks of a month (month sent, else the baby's): data {age, week_tasks}
        s.on("task/index/week", req -> {
            int[] age = age(birthday(st, req));
            int month = req.body.containsKey("month") ? LocalServer.parse(req.str("month"), age[0] * 12 + age[1]) : age[0] * 12 + age[1];
            String child = childKey(st, req);
            List<JSONObject> duties = forMonth(allDuties(st), month);
            JSONArray weeks = new JSONArray();
            for (int w = 0; w < 4; w++) {
                JSONObject week = new JSONObject(true);
                String weekId = String.valueOf(month * 4 + w + 1);
                week.put("week", String.valueOf(w + 1));
                String describe = st.seed.getString("week_describe");
                week.put("describe", describe == null ? "" : describe);
                week.put("shaft_week_id", weekId);
                JSONArray tasks = new JSONArray();
                for (int i = 0; i < duties.size() && i < 3; i++) {
                    JSONObject t = task(st, duties.get((w * 3 + i) % duties.size()), child);
                    t.put("shaft_week_id", weekId);
                    tasks.add(t);
                }
                week.put("tasks", tasks);
                weeks.add(week);
            }
            JSONObject out = new JSONObject(true);
            out.put("age", ageBean(age));
            out.put("week_tasks", weeks);
            return out;
        });

        // a duty: its text, answer options, the child's answer and finish mark, its goods
        s.on("task/index/info", req -> {
            JSONObject duty = find(allDuties(st), "task_id", req.str("task_id"));
            if (duty == null) throw new LocalServer.ApiError(1, "该任务不存在！");
            JSONObject t = task(st, duty, childKey(st, req));
            // goods name their shop page relative to the server (seed), as banners do
            for (int i = 0; i < t.getJSONArray("goods").size(); i++) {
                JSONObject g = t.getJSONArray("goods").getJSONObject(i);
                String url = g.getString("url");
                if (url != null && !url.isEmpty() && !url.startsWith("http")) g.put("url", s.baseUrl() + url);
            }
            return t;
        });

        // finish a duty (with the chosen answer): data is the reward, added to the lollipops
        s.on("task/index/finish", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            JSONObject duty = find(allDuties(st), "task_id", req.str("task_id"));
            if (duty == null) throw new LocalServer.ApiError(1, "该任务不存在！");
            String key = childKey(st, req) + ":" + duty.getString("task_id");
            if (st.table("finished_tasks").containsKey(key)) throw new LocalServer.ApiError(1, "该任务已完成！");
            JSONObject row = new JSONObject(true);
            row.put("user_account_id", u.id);
            row.put("user_child_id", childKey(st, req));
            row.put("task_id", duty.getString("task_id"));
            row.put("task_info_respond_id", LocalServer.parse(req.str("task_info_respond_id"), 0));
            row.put("shaft_week_id", req.str("shaft_week_id"));
            row.put("create_time", GiftUpdateApi.now());
            st.table("finished_tasks").put(key, row);
            int reward = duty.getIntValue("spea") > 0 ? duty.getIntValue("spea") : 10;
            GiftUpdateApi.addSpea(st, u, reward, "完成任务：" + duty.getString("title"));
            return reward;
        });

        // ---- sign-in ----

        // sign in once a day: data {sustain (days in a row, 1-5), spea (reward), total_spea}
        s.on("user/main/signin", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            String today = day(0);
            JSONObject row = st.table("signins").get(u.id);
            if (row != null && today.equals(row.getString("last"))) {
                throw new LocalServer.ApiError(1, "今天已经签到过了！");
            }
            int sustain = row != null && day(-1).equals(row.getString("last")) ? row.getIntValue("sustain") % 5 + 1 : 1;
            row = new JSONObject(true);
            row.put("last", today);
            row.put("sustain", sustain);
            st.table("signins").put(u.id, row);
            GiftUpdateApi.addSpea(st, u, sustain, "签到");
            JSONObject out = new JSONObject(true);
            out.put("sustain", String.valueOf(sustain));
            out.put("spea", String.valueOf(sustain));
            out.put("total_spea", String.valueOf(GiftUpdateApi.spea(u)));
            return out;
        });

        // ---- badges ----

        // the caller's earned badge ids by type: data {task, diary, community}
        s.on("user/badge/list", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            JSONObject out = new JSONObject(true);
            out.put("task", new JSONArray());
            out.put("diary", new JSONArray());
            out.put("community", new JSONArray());
            for (JSONObject b : seedList(st, "badges")) {
                if (earned(st, u, b)) out.getJSONArray(b.getString("type")).add(b.getIntValue("badge_id"));
            }
            return out;
        });

        // one badge: data {badge_id, count (accounts that earned it), earned}
        s.on("user/badge/info", req -> {
            Store.User u = req.user(st);
            JSONObject badge = find(seedList(st, "badges"), "badge_id", req.str("badge_id"));
            int count = 0;
            for (Store.User other : st.users.values()) {
                if (badge != null && earned(st, other, badge)) count++;
            }
            JSONObject out = new JSONObject(true);
            out.put("badge_id", req.str("badge_id"));
            out.put("count", count);
            out.put("earned", u != null && badge != null && earned(st, u, badge) ? 1 : 0);
            return out;
        });

        // ---- articles ----

        // articles of a type, paged: data {articles, pageindex, pagecount}
        s.on("article/index/list", req -> {
            Store.User u = req.user(st);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject a : seedList(st, "articles")) {
                if (req.str("type").isEmpty() || req.str("type").equals(a.getString("type"))) rows.add(article(s, u, a));
            }
            return articles(LocalServer.page(rows, req));
        });

        // an article with the caller's collect mark and its share address
        s.on("article/index/info", req -> {
            JSONObject a = find(seedList(st, "articles"), "article_id", req.str("article_id"));
            if (a == null) throw new LocalServer.ApiError(1, "该文章不存在！");
            return article(s, req.user(st), a);
        });

        // the daily push: the articles for the child's age (at most five) as data [..]
        s.on("article/index/concern", req -> {
            Store.User u = req.user(st);
            int[] age = age(birthday(st, req));
            JSONArray out = new JSONArray();
            for (JSONObject a : forMonth(seedList(st, "articles"), age == null ? 0 : age[0] * 12 + age[1])) {
                if (out.size() < 5) out.add(article(s, u, a));
            }
            return out;
        });

        // collect an article (collect "0" sent) or uncollect it (collect "1" sent): data {collect}
        s.on("article/index/collect", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            JSONObject a = find(seedList(st, "articles"), "article_id", req.str("article_id"));
            if (a == null) throw new LocalServer.ApiError(1, "该文章不存在！");
            String key = u.id + ":" + a.getString("article_id");
            JSONObject out = new JSONObject(true);
            if ("1".equals(req.str("collect"))) {
                st.table("article_collections").remove(key);
                out.put("collect", 0);
            } else {
                JSONObject row = new JSONObject(true);
                row.put("user_account_id", u.id);
                row.put("article_id", a.getString("article_id"));
                row.put("create_time", GiftUpdateApi.now());
                st.table("article_collections").put(key, row);
                out.put("collect", 1);
            }
            return out;
        });

        // the caller's collected articles, newest first: data {articles, pageindex, pagecount}
        s.on("article/index/mycollect", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject c : GiftUpdateApi.rowsOf(st, "article_collections", u.id)) {
                JSONObject a = find(seedList(st, "articles"), "article_id", c.getString("article_id"));
                if (a != null) {
                    JSONObject out = article(s, u, a);
                    out.put("create_time", c.getString("create_time"));
                    rows.add(out);
                }
            }
            return articles(LocalServer.page(rows, req));
        });

        // settings' collections, newest first: count [, last_create_time (older than)] -> data {list}
        s.on("user/collect/article", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject c : GiftUpdateApi.rowsOf(st, "article_collections", u.id)) {
                JSONObject a = find(seedList(st, "articles"), "article_id", c.getString("article_id"));
                if (a != null) {
                    JSONObject out = article(s, u, a);
                    out.put("create_time", c.getString("create_time"));
                    rows.add(out);
                }
            }
            return collected(rows, req);
        });
        s.on("user/collect/music", req -> collected(GiftUpdateApi.rowsOf(st, "music_collections", GiftUpdateApi.login(st, req).id), req));
        // duties collected for a child: {create_time, task {..}} (nothing in this version collects duties)
        s.on("user/collect/task", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject c : GiftUpdateApi.rowsOf(st, "task_collections", u.id)) {
                if (req.str("user_child_id").isEmpty() || req.str("user_child_id").equals(c.getString("user_child_id"))) rows.add(c);
            }
            return collected(rows, req);
        });

        // an article's comments, newest first: data {list, pageindex, pagecount}; a later page is
        // the comments older than last_article_comment_id (the oldest one shown)
        s.on("article/comment/list", req -> {
            long anchor = CommunityApi.id(req.str("last_article_comment_id"));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject c : st.table("article_comments").values()) {
                if (anchor > 0 && CommunityApi.id(c.getString("article_comment_id")) >= anchor) continue;
                if (req.str("article_id").equals(c.getString("article_id"))) rows.add(comment(st, c));
            }
            Collections.reverse(rows);
            if (anchor == 0) return LocalServer.page(rows, req);
            int index = LocalServer.pageIndex(req);
            req.body.put("pageindex", 1);
            JSONObject out = LocalServer.page(rows, req);
            out.put("pageindex", index);
            out.put("pagecount", index - 1 + out.getIntValue("pagecount"));
            return out;
        });

        // comment on an article: article_id, comment (not empty)
        s.on("article/comment/add", req -> {
            Store.User u = GiftUpdateApi.login(st, req);
            JSONObject a = find(seedList(st, "articles"), "article_id", req.str("article_id"));
            if (a == null) throw new LocalServer.ApiError(1, "该文章不存在！");
            if (req.str("comment").trim().isEmpty()) throw new LocalServer.ApiError(1, "评论内容不能为空！");
            JSONObject row = new JSONObject(true);
            String id = st.nextId();
            row.put("article_comment_id", id);
            row.put("article_id", a.getString("article_id"));
            row.put("user_account_id", u.id);
            row.put("comment", req.str("comment").trim());
            row.put("longitude", req.str("longitude"));
            row.put("latitude", req.str("latitude"));
            row.put("create_time", GiftUpdateApi.now());
            st.table("article_comments").put(id, row);
            return comment(st, row);
        });

        // each article's web page (its share address)
        for (final JSONObject a : seedList(st, "articles")) {
            s.on("article/page/" + a.getString("article_id"), req -> ("<html><head><meta charset=\"utf-8\"></head><body><h3>"
                    + a.getString("title") + "</h3>" + a.getString("content") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- children ----

    static JSONObject saveChild(Store st, Store.User u, LocalServer.Request req, JSONObject child) throws LocalServer.ApiError {
        String name = req.str("name").trim();
        if (name.isEmpty()) throw new LocalServer.ApiError(1, "请填写宝贝姓名！");
        if (req.str("birthday").isEmpty()) throw new LocalServer.ApiError(1, "请选择宝贝出生年月日！");
        if (child == null) {
            child = new JSONObject(true);
            child.put("user_child_id", st.nextId());
            child.put("user_account_id", u.id);
            st.table("children").put(child.getString("user_child_id"), child);
        }
        child.put("name", name);
        child.put("birthday", req.str("birthday"));
        child.put("sex", LocalServer.parse(req.str("sex"), 0));
        child.put("relation", LocalServer.parse(req.str("relation"), 0));
        child.put("portrait", req.str("portrait"));
        String current = u.info.getString("child_id");
        if (current == null || current.isEmpty() || st.table("children").get(current) == null
                || current.equals(child.getString("user_child_id"))) {
            u.info.put("child_id", child.getString("user_child_id"));
            u.info.put("birthday", child.getString("birthday"));
        }
        return childOut(u, child);
    }

    static JSONObject childOut(Store.User u, JSONObject c) {
        JSONObject out = (JSONObject) c.clone();
        int[] age = age(c.getString("birthday"));
        out.put("age", age[0] + "岁" + age[1] + "个月");
        out.put("current", c.getString("user_child_id").equals(u.info.getString("child_id")) ? "1" : "0");
        return out;
    }

    /** The child the request is about: user_child_id sent, else the caller's current child. */
    static String childKey(Store st, LocalServer.Request req) {
        String id = req.str("user_child_id");
        if (!id.isEmpty()) return id;
        Store.User u = req.user(st);
        return u == null || u.info.getString("child_id") == null ? "" : u.info.getString("child_id");
    }

    /** The birthday the request is about: the stored child's, else the one sent, else the caller's. */
    static String birthday(Store st, LocalServer.Request req) {
        JSONObject child = st.table("children").get(req.str("user_child_id"));
        if (child != null && child.getString("birthday") != null) return child.getString("birthday");
        if (!req.str("birthday").isEmpty()) return req.str("birthday");
        Store.User u = req.user(st);
        return u == null || u.info.getString("birthday") == null ? "" : u.info.getString("birthday");
    }

    /** Years, months (of the year), week of the month (0-3) since the birthday; null without one. */
    static int[] age(String birthday) {
        Calendar born = Calendar.getInstance();
        try {
            born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
        } catch (Exception e) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        if (born.after(now)) return new int[]{0, 0, 0};
        int months = (now.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
        int days = now.get(Calendar.DAY_OF_MONTH) - born.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            months--;
            days += 30;
        }
        return new int[]{months / 12, months % 12, Math.min(3, days / 7)};
    }

    static JSONObject ageBean(int[] age) {
        if (age == null) age = new int[]{0, 0, 0};
        JSONObject out = new JSONObject(true);
        out.put("year", age[0]);
        out.put("month", age[1]);
        out.put("shaft_week_id", String.valueOf((age[0] * 12 + age[1]) * 4 + age[2] + 1));
        return out;
    }

    /**
     * The month/week position asked for (shaft_month_id, index; the baby's own when not sent, or
     * always when useSent is false) and the baby's age; child_allow_access "0" without a birthday.
     */
    static JSONObject position(Store st, LocalServer.Request req, boolean useSent) {
        int[] age = age(birthday(st, req));
        JSONObject out = new JSONObject(true);
        int[] a = age == null ? new int[]{0, 0, 0} : age;
        String month = useSent ? req.str("shaft_month_id") : "";
        String index = useSent ? req.str("index") : "";
        out.put("shaft_month_id", month.isEmpty() ? String.valueOf(a[0] * 12 + a[1]) : month);
        out.put("index", index.isEmpty() ? String.valueOf(a[2]) : index);
        out.put("age_years", a[0]);
        out.put("age_months", a[1]);
        out.put("age_weeks", a[2]);
        out.put("child_allow_access", age == null ? "0" : "1");
        out.put("child_not_allowed_msg", age == null ? "请先添加宝贝信息，设置宝贝的生日" : "");
        out.put("ad", "");
        return out;
    }

    // ---- duties ----

    static List<JSONObject> seedList(Store st, String key) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray seeded = st.seed.getJSONArray(key);
        for (int i = 0; seeded != null && i < seeded.size(); i++) out.add(seeded.getJSONObject(i));
        return out;
    }

    /** The rows for a child of this many months: those whose "months" [from, to] hold it (all ages when none). */
    static List<JSONObject> forMonth(List<JSONObject> rows, int month) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : rows) {
            JSONArray m = r.getJSONArray("months");
            if (m == null || (m.getIntValue(0) <= month && month <= m.getIntValue(1))) out.add(r);
        }
        return out;
    }

    /** The duty cards and the main page's week duties. */
    static List<JSONObject> allDuties(Store st) {
        List<JSONObject> out = seedList(st, "duties");
        out.addAll(seedList(st, "week_tasks"));
        return out;
    }

    static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject r : rows) {
            if (value.equals(r.getString(key))) return r;
        }
        return null;
    }

    static int finishCount(Store st, String taskId) {
        int n = 0;
        for (JSONObject f : st.table("finished_tasks").values()) {
            if (taskId.equals(f.getString("task_id"))) n++;
        }
        return n;
    }

    /** A duty card (DutyBean) for the child. */
    static JSONObject dutyCard(Store st, JSONObject d, String child) {
        JSONObject card = new JSONObject(true);
        for (String k : new String[]{"task_id", "task_info_id", "title", "category", "difficulty", "info", "info_url", "image"}) {
            card.put(k, d.get(k));
        }
        card.put("finish", st.table("finished_tasks").containsKey(child + ":" + d.getString("task_id")) ? 1 : 0);
        card.put("finish_count", d.getIntValue("finish_count") + finishCount(st, d.getString("task_id")));
        card.put("collect", "0");
        card.put("read", "0");
        card.put("fuse_flower_count", "0");
        return card;
    }

    /** A duty in full (TaskBean) with the child's finish mark and answer. */
    static JSONObject task(Store st, JSONObject d, String child) {
        // a deep copy: the same seed rows in two weeks would otherwise be answered as "$ref"s
        JSONObject t = JSON.parseObject(d.toJSONString());
        JSONObject done = st.table("finished_tasks").get(child + ":" + d.getString("task_id"));
        t.put("finish", done == null ? 0 : 1);
        t.put("task_info_respond_id", done == null ? 0 : done.getIntValue("task_info_respond_id"));
        t.put("finish_count", d.getIntValue("finish_count") + finishCount(st, d.getString("task_id")));
        if (!t.containsKey("respond")) t.put("respond", new JSONArray());
        if (!t.containsKey("goods")) t.put("goods", new JSONArray());
        return t;
    }

    // ---- sign-in, badges ----

    /** yyyy-MM-dd of today plus offset days. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Whether the account reached the badge's need (duties finished, diaries written, comments made). */
    static boolean earned(Store st, Store.User u, JSONObject badge) {
        String kind = badge.getString("type");
        String table = "diary".equals(kind) ? "diaries" : "community".equals(kind) ? "article_comments" : "finished_tasks";
        int n = 0;
        for (JSONObject r : st.table(table).values()) {
            if (u.id.equals(r.getString("user_account_id"))) n++;
        }
        return n >= Math.max(1, badge.getIntValue("need"));
    }

    // ---- articles ----

    static JSONObject article(LocalServer s, Store.User u, JSONObject a) {
        JSONObject out = (JSONObject) a.clone();
        out.put("collect", u != null && s.store.table("article_collections").containsKey(u.id + ":" + a.getString("article_id")) ? 1 : 0);
        out.put("share_url", s.baseUrl() + "article/page/" + a.getString("article_id"));
        int comments = 0;
        for (JSONObject c : s.store.table("article_comments").values()) {
            if (a.getString("article_id").equals(c.getString("article_id"))) comments++;
        }
        out.put("comment_count", comments);
        return out;
    }

    /** A page of articles under the key the article screens read ("articles"). */
    static JSONObject articles(JSONObject page) {
        page.put("articles", page.remove("list"));
        return page;
    }

    /** Rows (newest first) older than last_create_time, at most count of them: data {list}. */
    static JSONObject collected(List<JSONObject> rows, LocalServer.Request req) {
        int count = Math.max(1, LocalServer.parse(req.str("count"), 10));
        String before = req.str("last_create_time");
        JSONArray list = new JSONArray();
        for (JSONObject r : rows) {
            if (list.size() >= count) break;
            if (before.isEmpty() || r.getString("create_time").compareTo(before) < 0) list.add(r);
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        return out;
    }

    static JSONObject comment(Store st, JSONObject c) {
        JSONObject out = (JSONObject) c.clone();
        Store.User author = st.users.get(c.getString("user_account_id"));
        JSONObject info = new JSONObject(true);
        info.put("name", author == null || author.info.getString("name") == null ? "" : author.info.getString("name"));
        info.put("portrait", author == null || author.info.getString("portrait") == null ? "" : author.info.getString("portrait"));
        info.put("sex", author == null ? 0 : author.info.getIntValue("sex"));
        out.put("user_info", info);
        return out;
    }
}
