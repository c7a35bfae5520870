/*
 * Models one post parsed from server JSON and converts it into the string-typed PostBean shape.
 * parseJsonToBean reads a single object from text, and parseJson walks an array of objects. Both
 * read the same keys with the same defaults. Both re-parse the nested user_info and courtyard
 * objects for name and portrait, and both build the image list from the file array. Each parser
 * wraps its whole body in one try, so a JSONException stops parsing where it happens and the
 * parser returns what was filled so far. transBlogBeanToPostBean then copies a parsed bean field
 * by field and turns numbers into text.
 */
package com.lorvalio.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogBean implements Serializable {
    //博客id
    private String entry_id;
    //用户id
    private String user_account_id;
    //四合院id，若为4G区，则为""
    private String courtyard_id;
    //0：4G,其它：数字
    private int category;
    //文本内容
    private String content;
    //贴子配图
    private List<UrlBean> file;
    //经度
    private double longitude;
    //纬度
    private double latitude;
    //发贴的地点（用户所处的当前位置）
    private String place;
    //评论数
    private String comment;
    //点赞数
    private String thumb;
    //收藏数
    private String collected;
    //发表时间
    private String create_time;
    //是否允许分享到微博(0~允许，其它~不允许）
    private int share_flag;
    //分享到微博时的引导价格（无为空）
    private String share_price;
    //悬赏标题(无为空）
    private String offer_title;
    //标签(无为空）
    private String offer_tag;
    //悬赏时间（无为空）
    private String offer_time;
    //悬赏地点（无为空）
    private String offer_place;
    //0:我未点赞，1:我已点赞
    private String thumbed;

    /**
     * The parsers fill this only from the nested user_info object, never from a top-level key, so
     * it stays null when user_info is absent or JSON null.
     */
    private String user_name;
    /**
     * Comes from user_info like user_name, and is an empty string when that object has no portrait
     * key.
     */
    private String portrait;
    /**
     * Taken from the name inside the nested courtyard object, and stays null when the courtyard
     * key is missing or empty.
     */
    private String courtyard_name;

    public List<UrlBean> getFile() {
        return file;
    }

    public void setFile(List<UrlBean> file) {
        this.file = file;
    }

    public String getEntry_id() {
        return entry_id;
    }

    public void setEntry_id(String entry_id) {
        this.entry_id = entry_id;
    }

    public String getUser_account_id() {
        return user_account_id;
    }

    public void setUser_account_id(String user_account_id) {
        this.user_account_id = user_account_id;
    }

    public String getCourtyard_id() {
        return courtyard_id;
    }

    public void setCourtyard_id(String courtyard_id) {
        this.courtyard_id = courtyard_id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getShare_flag() {
        return share_flag;
    }

    public void setShare_flag(int share_flag) {
        this.share_flag = share_flag;
    }

    public String getShare_price() {
        return share_price;
    }

    public void setShare_price(String share_price) {
        this.share_price = share_price;
    }

    public String getOffer_title() {
        return offer_title;
    }

    public void setOffer_title(String offer_title) {
        this.offer_title = offer_title;
    }

    public String getOffer_tag() {
        return offer_tag;
    }

    public void setOffer_tag(String offer_tag) {
        this.offer_tag = offer_tag;
    }

    public String getOffer_time() {
        return offer_time;
    }

    public void setOffer_time(String offer_time) {
        this.offer_time = offer_time;
    }

    public String getOffer_place() {
        return offer_place;
    }

    public void setOffer_place(String offer_place) {
        this.offer_place = offer_place;
    }

    public String getThumbed() {
        return thumbed;
    }

    public void setThumbed(String thumbed) {
        this.thumbed = thumbed;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getCourtyard_name() {
        return courtyard_name;
    }

    public void setCourtyard_name(String courtyard_name) {
        this.courtyard_name = courtyard_name;
    }

    public String getCollected() {
        return collected;
    }

    public void setCollected(String collected) {
        this.collected = collected;
    }

    /**
     * Parses one post from JSON text and always returns a bean, never null. If in_json is not
     * valid JSON object text, the exception is caught and every field keeps its Java default: null
     * strings and 0 numbers.
     */
    public static BlogBean parseJsonToBean(String in_json) {
        BlogBean blogBean = new BlogBean();
        try {
            JSONObject object = new JSONObject(in_json);
            blogBean.setEntry_id(object.optString("entry_id", ""));
            blogBean.setUser_account_id(object.optString("user_account_id", ""));
            blogBean.setCourtyard_id(object.optString("courtyard_id", ""));
            // A missing category becomes 1, not 0, so an object without the key is not read as the
            // 4G case. optInt also accepts numeric text such as "0".
            blogBean.setCategory(object.optInt("category", 1));
            blogBean.setContent(object.optString("content", ""));
            // The explicit 0 fallback replaces optDouble's NaN default, so missing coordinates
            // read as 0.0.
            blogBean.setLongitude(object.optDouble("longitude", 0));
            blogBean.setLatitude(object.optDouble("latitude", 0));
            blogBean.setPlace(object.optString("place", ""));
            blogBean.setComment(object.optString("comment", ""));
            blogBean.setThumb(object.optString("thumb", ""));
            blogBean.setCreate_time(object.optString("create_time", ""));
            blogBean.setShare_flag(object.optInt("share_flag", 0));
            blogBean.setShare_price(object.optString("share_price", ""));
            blogBean.setOffer_title(object.optString("offer_title", ""));
            blogBean.setOffer_tag(object.optString("offer_tag", ""));
            blogBean.setOffer_time(object.optString("offer_time", ""));
            blogBean.setOffer_place(object.optString("offer_place", ""));
            blogBean.setThumbed(object.optString("thumbed", ""));
            blogBean.setCollected(object.optString("collected", ""));
            //用户信息可能为空
            if (!object.isNull("user_info") && !TextUtils.isEmpty(object.optString("user_info", ""))) {
                // If user_info holds text that is not an object, this line throws, so courtyard
                // and file below are skipped and the bean comes back part-filled.
                JSONObject object_userInfo = new JSONObject(object.optString("user_info", ""));
                // A user_info without a name gets the fixed fallback "匿名" instead of an empty
                // name.
                blogBean.setUser_name(object_userInfo.optString("name", "匿名"));
                blogBean.setPortrait(object_userInfo.optString("portrait", ""));
            }
            if (!TextUtils.isEmpty(object.optString("courtyard", ""))) {
                JSONObject courtyard = new JSONObject(object.optString("courtyard", ""));
                blogBean.setCourtyard_name(courtyard.optString("name", ""));
            }
            List<UrlBean> lists = new ArrayList<UrlBean>();
            // optString without a fallback gives "" when file is absent. That text fails to parse
            // as an array, the exception is caught, and file stays null instead of becoming an
            // empty list.
            JSONArray jsonArray = new JSONArray(object.optString("file"));
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into text and parsed as an object. An element
                // without url yields a UrlBean with an empty url.
                JSONObject urlObject = new JSONObject(jsonArray.get(i).toString());
                UrlBean urlBean = new UrlBean();
                urlBean.setUrl(urlObject.optString("url"));
                lists.add(urlBean);
            }
            blogBean.setFile(lists);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return blogBean;
    }

    /**
     * Parses every object in the array into a list, in array order, using the same keys and
     * defaults as parseJsonToBean. A null jsonArray throws NullPointerException, which is not
     * caught.
     */
    public static ArrayList<BlogBean> parseJson(JSONArray jsonArray) {
        ArrayList<BlogBean> blogs = new ArrayList<BlogBean>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                BlogBean blogBean = new BlogBean();
                // getJSONObject throws when the element is not an object, which ends the whole
                // loop rather than skipping that element.
                JSONObject object = jsonArray.getJSONObject(i);
                blogBean.setEntry_id(object.optString("entry_id", ""));
                blogBean.setUser_account_id(object.optString("user_account_id", ""));
                blogBean.setCourtyard_id(object.optString("courtyard_id", ""));
                blogBean.setCategory(object.optInt("category", 1));
                blogBean.setContent(object.optString("content", ""));
                blogBean.setLongitude(object.optDouble("longitude", 0));
                blogBean.setLatitude(object.optDouble("latitude", 0));
                blogBean.setPlace(object.optString("place", ""));
                blogBean.setComment(object.optString("comment", ""));
                blogBean.setThumb(object.optString("thumb", ""));
                blogBean.setCreate_time(object.optString("create_time", ""));
                blogBean.setShare_flag(object.optInt("share_flag", 0));
                blogBean.setShare_price(object.optString("share_price", ""));
                blogBean.setOffer_title(object.optString("offer_title", ""));
                blogBean.setOffer_tag(object.optString("offer_tag", ""));
                blogBean.setOffer_time(object.optString("offer_time", ""));
                blogBean.setOffer_place(object.optString("offer_place", ""));
                blogBean.setThumbed(object.optString("thumbed", ""));
                blogBean.setCollected(object.optString("collected", ""));
                //用户信息可能为空
                if (!object.isNull("user_info") && !TextUtils.isEmpty(object.optString("user_info", ""))) {
                    JSONObject object_userInfo = new JSONObject(object.optString("user_info", ""));
                    blogBean.setUser_name(object_userInfo.optString("name", "匿名"));
                    blogBean.setPortrait(object_userInfo.optString("portrait", ""));
                }
                if (!TextUtils.isEmpty(object.optString("courtyard", ""))) {
                    JSONObject courtyard = new JSONObject(object.optString("courtyard", ""));
                    blogBean.setCourtyard_name(courtyard.optString("name", ""));
                }
                List<UrlBean> lists = new ArrayList<UrlBean>();
                // Unlike parseJsonToBean, a missing "file" gives an empty image list here.
                JSONArray jsonArray_url = new JSONArray(object.optString("file", "[]"));
                for (int j = 0; j < jsonArray_url.length(); j++) {
                    JSONObject urlObject = new JSONObject(jsonArray_url.get(j).toString());
                    UrlBean urlBean = new UrlBean();
                    urlBean.setUrl(urlObject.optString("url"));
                    lists.add(urlBean);
                }
                blogBean.setFile(lists);

                // Adding only after all fields parse keeps half-parsed beans out of the list. For
                // example, with three elements whose second has a malformed courtyard value, the
                // result holds just the first bean.
                blogs.add(blogBean);
            }
        } catch (JSONException e) {
            // No error reaches the caller, so a short list is the only sign that parsing stopped
            // early.
            e.printStackTrace();
        }
        return blogs;
    }

    /**
     * Copies a parsed post into a new PostBean, and blogBean must not be null. Strings are copied
     * as references, and the int and double fields become text through string concatenation.
     */
    public static PostBean transBlogBeanToPostBean(BlogBean blogBean) {
        PostBean postBean = new PostBean();
        postBean.setEntry_id(blogBean.getEntry_id());
        postBean.setUser_account_id(blogBean.getUser_account_id());
        postBean.setCollected(blogBean.getCollected());
        postBean.setCourtyard_id(blogBean.getCourtyard_id());
        // For example, category 0 becomes "0" and 12 becomes "12".
        postBean.setCategory(blogBean.getCategory()+"");
        postBean.setContent(blogBean.getContent());
        // The same list object is handed over, so adding or removing images through either bean
        // changes both.
        postBean.setFile(blogBean.getFile());
        // Doubles keep their decimal form: a longitude of 0 becomes "0.0" and 116.4 becomes
        // "116.4".
        postBean.setLongitude(blogBean.getLongitude()+"");
        postBean.setLatitude(blogBean.getLatitude()+"");
        postBean.setPlace(blogBean.getPlace());
        postBean.setComment(blogBean.getComment());
        postBean.setThumb(blogBean.getThumb());
        postBean.setCreate_time(blogBean.getCreate_time());
        postBean.setShare_flag(blogBean.getShare_flag()+"");
        postBean.setShare_price(blogBean.getShare_price());
        postBean.setOffer_title(blogBean.getOffer_title());
        postBean.setOffer_tag(blogBean.getOffer_tag());
        postBean.setOffer_time(blogBean.getOffer_time());
        postBean.setOffer_place(blogBean.getOffer_place());
        // A new UserBean is built from the flattened name, id and portrait. The post's user_info
        // is therefore never null, even when the blog had no user_info.
        UserBean userBean = new UserBean();
        userBean.setName(blogBean.getUser_name());
        userBean.setUser_account_id(blogBean.getUser_account_id());
        userBean.setPortrait(blogBean.getPortrait());
        postBean.setUser_info(userBean);
        postBean.setThumbed(blogBean.getThumbed());

        // Only the courtyard name goes into the new CourtyardBean; the courtyard id was already
        // set on the post itself above.
        CourtyardBean courtyardBean = new CourtyardBean();
        courtyardBean.setName(blogBean.getCourtyard_name());
        postBean.setCourtyard(courtyardBean);
        return postBean;
    }
}
