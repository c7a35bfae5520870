/* Server replacement (see LocalServer): the paths of one area of the app. */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The baby diary: diaries with photos (and their tags) or a video, tags, albums and their pages,
 * calendars and book purchases. Tables: diaries, diary_tags, albums, album_pages, calendars,
 * diary_purchases. Operator content from seed.json: diary_tags (suggested tags), diary_reminds.
 */
class DiaryApi {

    /** Pages of an album: front cover (0), 30 inner pages, back cover (31); SystemConfig.ALBUM_PAGE_SIZE. */
    static final int ALBUM_PAGE_SIZE = 32;

    static void register(LocalServer s) {
        final Store st = s.store;

        // publish a diary: images [{url, tag:[{diary_tag_id,left,top}]}] or video [{url}]
        s.on("diary/main/publish", req -> {
            String child = req.str("user_child_id");
            JSONArray images = req.body.getJSONArray("images");
            JSONArray video = req.body.getJSONArray("video");
            boolean hasImages = images != null && !images.isEmpty();
            boolean hasVideo = video != null && !video.isEmpty();
            if (!hasImages && !hasVideo) throw new LocalServer.ApiError(1, "请选择您要上传的照片！");
            JSONObject d = new JSONObject(true);
            String id = st.nextId();
            d.put("diary_id", id);
            d.put("user_child_id", child);
            d.put("user_account_id", req.str("user_account_id"));
            d.put("type", hasImages ? 1 : 2);
            d.put("content", req.str("content"));
            d.put("create_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            d.put("created", System.currentTimeMillis());
            d.put("diary_remind_id", req.str("diary_remind_id"));
            JSONArray imgs = new JSONArray();
            if (hasImages) {
                for (int i = 0; i < images.size(); i++) {
                    JSONObject in = images.getJSONObject(i);
                    JSONObject img = new JSONObject(true);
                    img.put("diary_image_id", st.nextId());
                    img.put("url", in.getString("url"));
                    JSONArray tags = new JSONArray();
                    JSONArray inTags = in.getJSONArray("tag");
                    for (int t = 0; inTags != null && t < inTags.size(); t++) {
                        JSONObject tg = inTags.getJSONObject(t);
                        String tagId = tg.getString("diary_tag_id");
                        if (tagId == null || tagId.isEmpty() || tag(s, child, tagId) == null) continue;
                        JSONObject placed = new JSONObject(true);
                        placed.put("diary_tag_id", tagId);
                        placed.put("left", tg.getString("left"));
                        placed.put("top", tg.getString("top"));
                        tags.add(placed);
                    }
                    img.put("tag", tags);
                    imgs.add(img);
                }
                d.put("video", "");
            } else {
                d.put("video", video.getJSONObject(0).getString("url"));
            }
            d.put("image", imgs);
            st.table("diaries").put(id, d);
            JSONObject out = new JSONObject(true);
            out.put("diary_id", id);
            return out;
        });

        // the child's diaries, newest first, paged; reminders while the child has none yet
        s.on("diary/main/list", req -> {
            String child = req.str("user_child_id");
            List<JSONObject> mine = diariesOf(st, child);
            List<JSONObject> shown = new ArrayList<JSONObject>();
            // only the asked type (1 photos, 2 video) when one is sent
            for (JSONObject d : mine) {
                if (req.str("type").isEmpty() || req.str("type").equals(d.getString("type"))) shown.add(d);
            }
            JSONObject out = page(shown, req, s, child);
            JSONArray remind = new JSONArray();
            if (mine.isEmpty() && LocalServer.pageIndex(req) == 1) {
                JSONArray seeded = s.seed.getJSONArray("diary_reminds");
                for (int i = 0; seeded != null && i < seeded.size(); i++) {
                    JSONObject r = (JSONObject) seeded.getJSONObject(i).clone();
                    r.put("create_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    remind.add(r);
                }
            }
            out.put("remind", remind);
            return out;
        });

        s.on("diary/main/del", req -> {
            String id = req.str("diary_id");
            JSONObject d = st.table("diaries").get(id);
            if (d == null || !req.str("user_child_id").equals(d.getString("user_child_id")))
                throw new LocalServer.ApiError(1, "没有这篇日记");
            st.table("diaries").remove(id);
            return 1;
        });

        // tags to choose from: the child's own of this type, then the suggested ones
        s.on("diary/tag/list", req -> {
            String child = req.str("user_child_id");
            int type = req.body.getIntValue("type");
            JSONArray out = new JSONArray();
            for (JSONObject t : st.table("diary_tags").values()) {
                if (child.equals(t.getString("user_child_id")) && t.getIntValue("type") == type) out.add(tagOut(t));
            }
            JSONArray seeded = s.seed.getJSONArray("diary_tags");
            for (int i = 0; seeded != null && i < seeded.size(); i++) {
                JSONObject t = seeded.getJSONObject(i);
                if (t.getIntValue("type") == type) out.add(tagOut(t));
            }
            return out;
        });

        s.on("diary/tag/add", req -> {
            String child = req.str("user_child_id");
            String text = req.str("tag").trim();
            if (text.isEmpty()) throw new LocalServer.ApiError(1, "请输入标签");
            JSONObject found = null;
            for (JSONObject t : st.table("diary_tags").values()) {
                if (child.equals(t.getString("user_child_id")) && text.equals(t.getString("tag"))) found = t;
            }
            if (found == null) {
                found = new JSONObject(true);
                found.put("diary_tag_id", st.nextId());
                found.put("user_child_id", child);
                found.put("tag", text);
                found.put("type", req.body.getIntValue("type"));
                st.table("diary_tags").put(found.getString("diary_tag_id"), found);
            }
            JSONObject out = new JSONObject(true);
            out.put("diary_tag_id", found.getString("diary_tag_id"));
            return out;
        });

        // removes the child's tag and takes it off every picture
        s.on("diary/tag/del", req -> {
            String child = req.str("user_child_id");
            String id = req.str("diary_tag_id");
            JSONObject t = st.table("diary_tags").get(id);
            if (t == null || !child.equals(t.getString("user_child_id")))
                throw new LocalServer.ApiError(1, "没有这个标签");
            st.table("diary_tags").remove(id);
            for (JSONObject d : diariesOf(st, child)) {
                JSONArray imgs = d.getJSONArray("image");
                for (int i = 0; imgs != null && i < imgs.size(); i++) {
                    JSONArray tags = imgs.getJSONObject(i).getJSONArray("tag");
                    for (Iterator<Object> it = tags.iterator(); it.hasNext(); ) {
                        if (id.equals(((JSONObject) it.next()).getString("diary_tag_id"))) it.remove();
                    }
                }
            }
            return 1;
        });

        // the tags used on the child's pictures, two per row, each with up to 4 pictures
        s.on("diary/tag/gather", req -> {
            String child = req.str("user_child_id");
            List<JSONObject> tags = new ArrayList<JSONObject>();
            Map<String, JSONObject> byId = new java.util.LinkedHashMap<String, JSONObject>();
            for (JSONObject d : diariesOf(st, child)) {
                JSONArray imgs = d.getJSONArray("image");
                for (int i = 0; imgs != null && i < imgs.size(); i++) {
                    JSONObject img = imgs.getJSONObject(i);
                    JSONArray placed = img.getJSONArray("tag");
                    for (int t = 0; placed != null && t < placed.size(); t++) {
                        JSONObject p = placed.getJSONObject(t);
                        String tagId = p.getString("diary_tag_id");
                        JSONObject tag = tag(s, child, tagId);
                        if (tag == null) continue;
                        JSONObject row = byId.get(tagId);
                        if (row == null) {
                            row = new JSONObject(true);
                            row.put("diary_tag_id", tagId);
                            row.put("tag", tag.getString("tag"));
                            row.put("image_count", 0);
                            row.put("images", new JSONArray());
                            byId.put(tagId, row);
                            tags.add(row);
                        }
                        row.put("image_count", row.getIntValue("image_count") + 1);
                        JSONArray shown = row.getJSONArray("images");
                        if (shown.size() < 4) {
                            JSONObject im = new JSONObject(true);
                            im.put("url", img.getString("url"));
                            im.put("left", p.getString("left"));
                            im.put("top", p.getString("top"));
                            shown.add(im);
                        }
                    }
                }
            }
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (int i = 0; i < tags.size(); i += 2) {
                JSONObject holder = new JSONObject();
                JSONArray row = new JSONArray();
                row.add(tags.get(i));
                if (i + 1 < tags.size()) row.add(tags.get(i + 1));
                holder.put("row", row);
                rows.add(holder);
            }
            JSONObject out = LocalServer.page(rows, req);
            JSONArray list = new JSONArray();
            for (Object o : out.getJSONArray("list")) list.add(((JSONObject) o).getJSONArray("row"));
            out.put("list", list);
            return out;
        });

        // the child's pictures carrying one tag, newest first, paged
        s.on("diary/tag/image", req -> {
            String child = req.str("user_child_id");
            String tagId = req.str("diary_tag_id");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject d : diariesOf(st, child)) {
                JSONArray imgs = d.getJSONArray("image");
                for (int i = 0; imgs != null && i < imgs.size(); i++) {
                    JSONObject img = imgs.getJSONObject(i);
                    boolean carries = false;
                    JSONArray placed = img.getJSONArray("tag");
                    for (int t = 0; placed != null && t < placed.size(); t++) {
                        if (tagId.equals(placed.getJSONObject(t).getString("diary_tag_id"))) carries = true;
                    }
                    if (!carries) continue;
                    JSONObject e = new JSONObject(true);
                    e.put("diary_image_id", img.getString("diary_image_id"));
                    e.put("url", img.getString("url"));
                    e.put("content", d.getString("content"));
                    e.put("create_time", d.getString("create_time"));
                    e.put("age", age(s, child, d.getString("create_time")));
                    e.put("tag", tagsOut(s, child, placed));
                    found.add(e);
                }
            }
            return LocalServer.page(found, req);
        });

        // make (or refill) an album from chosen diaries: one picture per inner page
        s.on("diary/album/add", req -> {
            String child = req.str("user_child_id");
            JSONArray ids = req.body.getJSONArray("diary_id");
            if (ids == null || ids.isEmpty()) throw new LocalServer.ApiError(1, "请选择要生成纪念册的日记图片！");
            JSONObject album = album(st, child, req.str("album_id"), true);
            String albumId = album.getString("album_id");
            // batch making replaces every page of the album
            st.table("album_pages").values().removeIf(p -> albumId.equals(p.getString("album_id")));
            int page = 1;
            for (int i = 0; i < ids.size() && page < ALBUM_PAGE_SIZE - 1; i++) {
                JSONObject d = st.table("diaries").get(ids.getString(i));
                if (d == null || !child.equals(d.getString("user_child_id"))) continue;
                JSONArray imgs = d.getJSONArray("image");
                for (int m = 0; imgs != null && m < imgs.size() && page < ALBUM_PAGE_SIZE - 1; m++) {
                    JSONArray pageImages = new JSONArray();
                    JSONObject im = new JSONObject(true);
                    im.put("url", imgs.getJSONObject(m).getString("url"));
                    im.put("position", 1);
                    im.put("left", "0");
                    im.put("top", "0");
                    pageImages.add(im);
                    savePage(st, albumId, null, page, 1, d.getString("content"), pageImages);
                    if (album.getString("cover").isEmpty()) album.put("cover", im.getString("url"));
                    page++;
                }
            }
            JSONObject out = new JSONObject(true);
            out.put("album_id", albumId);
            return out;
        });

        s.on("diary/album/info", req -> {
            String child = req.str("user_child_id");
            JSONObject album = album(st, child, req.str("album_id"), false);
            if (album == null) throw new LocalServer.ApiError(1, "没有这本纪念册");
            JSONArray pages = new JSONArray();
            for (JSONObject p : st.table("album_pages").values()) {
                if (album.getString("album_id").equals(p.getString("album_id"))) pages.add(p);
            }
            pages.sort((a, b) -> ((JSONObject) a).getIntValue("page") - ((JSONObject) b).getIntValue("page"));
            return pages;
        });

        // save one page (template, text, pictures); makes the album when there is none yet
        s.on("diary/page/edit", req -> {
            String child = req.str("user_child_id");
            int page = req.body.getIntValue("page");
            if (page <= 0 || page >= ALBUM_PAGE_SIZE - 1) throw new LocalServer.ApiError(1, "没有这一页");
            JSONArray images = req.body.getJSONArray("image");
            if (images == null || images.isEmpty()) throw new LocalServer.ApiError(1, "请选择您要上传的照片！");
            int template = req.body.getIntValue("album_page_template_id");
            if (template < 1 || template > 9) throw new LocalServer.ApiError(1, "没有这个模板");
            JSONObject album = album(st, child, req.str("album_id"), true);
            String albumId = album.getString("album_id");
            String pageId = req.str("album_page_id");
            JSONObject old = pageId.isEmpty() ? null : st.table("album_pages").get(pageId);
            if (old == null || !albumId.equals(old.getString("album_id"))) {
                pageId = null;
                for (JSONObject p : st.table("album_pages").values()) {
                    if (albumId.equals(p.getString("album_id")) && p.getIntValue("page") == page) pageId = p.getString("album_page_id");
                }
            }
            JSONArray pageImages = new JSONArray();
            for (int i = 0; i < images.size(); i++) {
                JSONObject in = images.getJSONObject(i);
                JSONObject im = new JSONObject(true);
                im.put("url", in.getString("url"));
                im.put("position", in.getIntValue("position"));
                im.put("left", in.getString("left"));
                im.put("top", in.getString("top"));
                pageImages.add(im);
            }
            savePage(st, albumId, pageId, page, template, req.str("content"), pageImages);
            if (album.getString("cover").isEmpty()) album.put("cover", pageImages.getJSONObject(0).getString("url"));
            JSONObject out = new JSONObject(true);
            out.put("album_id", albumId);
            return out;
        });

        s.on("diary/album/list", req -> books(st, "albums", req.str("user_child_id")));
        s.on("diary/calendar/list", req -> books(st, "calendars", req.str("user_child_id")));

        // a purchase the shop reports as paid (kdt_tid is the shop's trade id)
        s.on("diary/album/buy", req -> buy(st, "albums", "album_id", req));
        s.on("diary/calendar/buy", req -> buy(st, "calendars", "calendar_id", req));
    }

    static List<JSONObject> diariesOf(Store st, String child) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject d : st.table("diaries").values()) {
            if (child.equals(d.getString("user_child_id"))) out.add(0, d);
        }
        return out;
    }

    /** Diaries as the app's list shows them (tag texts filled in, the child's age). */
    static JSONObject page(List<JSONObject> diaries, LocalServer.Request req, LocalServer s, String child) {
        JSONObject out = LocalServer.page(diaries, req);
        JSONArray list = new JSONArray();
        for (Object o : out.getJSONArray("list")) {
            JSONObject d = (JSONObject) ((JSONObject) o).clone();
            d.put("age", age(s, child, d.getString("create_time")));
            JSONArray imgs = new JSONArray();
            JSONArray stored = d.getJSONArray("image");
            for (int i = 0; stored != null && i < stored.size(); i++) {
                JSONObject img = (JSONObject) stored.getJSONObject(i).clone();
                img.put("tag", tagsOut(s, child, img.getJSONArray("tag")));
                imgs.add(img);
            }
            d.put("image", imgs);
            list.add(d);
        }
        out.put("list", list);
        return out;
    }

    static JSONArray tagsOut(LocalServer s, String child, JSONArray placed) {
        JSONArray out = new JSONArray();
        for (int t = 0; placed != null && t < placed.size(); t++) {
            JSONObject p = placed.getJSONObject(t);
            JSONObject tag = tag(s, child, p.getString("diary_tag_id"));
            if (tag == null) continue;
            JSONObject e = new JSONObject(true);
            e.put("diary_tag_id", p.getString("diary_tag_id"));
            e.put("tag", tag.getString("tag"));
            e.put("left", p.getString("left"));
            e.put("top", p.getString("top"));
            out.add(e);
        }
        return out;
    }

    /** The child's own tag or a suggested (seeded) one; null when neither. */
    static JSONObject tag(LocalServer s, String child, String id) {
        if (id == null) return null;
        JSONObject t = s.store.table("diary_tags").get(id);
        if (t != null) return child.equals(t.getString("user_child_id")) ? t : null;
        JSONArray seeded = s.seed.getJSONArray("diary_tags");
        for (int i = 0; seeded != null && i < seeded.size(); i++) {
            if (id.equals(seeded.getJSONObject(i).getString("diary_tag_id"))) return seeded.getJSONObject(i);
        }
        return null;
    }

    static JSONObject tagOut(JSONObject t) {
        JSONObject e = new JSONObject(true);
        e.put("diary_tag_id", t.getString("diary_tag_id"));
        e.put("tag", t.getString("tag"));
        e.put("type", t.getIntValue("type"));
        return e;
    }

    /** The child's age on the day (yyyy-MM-dd) from its birthday in the children table, counted by the calendar. */
    static String age(LocalServer s, String child, String day) {
        JSONObject c = s.store.table("children").get(child);
        String birthday = c == null ? null : c.getString("birthday");
        if (birthday == null || birthday.isEmpty()) return "";
        Calendar at = Calendar.getInstance();
        try {
            at.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
        } catch (Exception e) {
            return "";
        }
        int[] age = CoreApi.age(birthday, at);
        StringBuilder sb = new StringBuilder();
        if (age[0] > 0) sb.append(age[0]).append("岁");
        if (age[1] > 0) sb.append(age[1]).append("个月");
        sb.append(age[2]).append("天");
        return sb.toString();
    }

    static JSONObject album(Store st, String child, String albumId, boolean create) throws LocalServer.ApiError {
        if (albumId != null && !albumId.isEmpty() && !"null".equals(albumId)) {
            JSONObject a = st.table("albums").get(albumId);
            if (a == null || !child.equals(a.getString("user_child_id"))) throw new LocalServer.ApiError(1, "没有这本纪念册");
            return a;
        }
        if (!create) return null;
        JSONObject a = new JSONObject(true);
        a.put("album_id", st.nextId());
        a.put("user_child_id", child);
        a.put("name", "宝宝的纪念册");
        a.put("cover", "");
        a.put("create_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        a.put("paid", false);
        st.table("albums").put(a.getString("album_id"), a);
        return a;
    }

    static void savePage(Store st, String albumId, String pageId, int page, int template, String content, JSONArray images) {
        if (pageId == null) pageId = st.nextId();
        JSONObject p = new JSONObject(true);
        p.put("album_page_id", pageId);
        p.put("album_id", albumId);
        p.put("album_page_template_id", template);
        p.put("content", content == null ? "" : content);
        p.put("page", page);
        for (int i = 0; i < images.size(); i++) images.getJSONObject(i).put("album_page_id", pageId);
        p.put("image", images);
        st.table("album_pages").put(pageId, p);
    }

    static JSONObject books(Store st, String table, String child) {
        JSONArray list = new JSONArray();
        for (JSONObject b : st.table(table).values()) {
            if (child.equals(b.getString("user_child_id"))) list.add(0, b);
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        return out;
    }

    static Object buy(Store st, String table, String key, LocalServer.Request req) throws LocalServer.ApiError {
        JSONObject b = st.table(table).get(req.str(key));
        if (b == null) throw new LocalServer.ApiError(1, "没有这本书");
        if (req.str("kdt_tid").isEmpty()) throw new LocalServer.ApiError(1, "没有这个订单");
        b.put("paid", true);
        JSONObject purchase = new JSONObject(true);
        purchase.put(key, req.str(key));
        purchase.put("kdt_tid", req.str("kdt_tid"));
        purchase.put("user_account_id", req.str("user_account_id"));
        st.table("diary_purchases").put(st.nextId(), purchase);
        return 1;
    }
}
