/*
 * Holds one article comment and builds a list of them from a JSON array. Top-level keys give the
 * comment's id, author id, text and time. Nickname, portrait and sex come from a nested user_info
 * object when one is present.
 */
package com.lorvalio.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章评论Bean
 */
public class CommentBean implements Serializable {
    //评论id
    private String article_comment_id;
    //用户id
    private String user_account_id;
    //评论内容
    private String comment;
    //评论时间
    private String create_time;
    //昵称
    private String name;
    //头像
    private String portrait;
    //性别(1~男，2~女，0~无）
    private int sex;

    public String getArticle_comment_id() {
        return article_comment_id;
    }

    public void setArticle_comment_id(String article_comment_id) {
        this.article_comment_id = article_comment_id;
    }

    public String getUser_account_id() {
        return user_account_id;
    }

    public void setUser_account_id(String user_account_id) {
        this.user_account_id = user_account_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Returns comments in array order and never returns null. A null jsonArray throws
     * NullPointerException, which is not caught.
     */
    public static ArrayList<CommentBean> parseJson(JSONArray jsonArray) {
        ArrayList<CommentBean> commentBeans = new ArrayList<CommentBean>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                CommentBean commentBean = new CommentBean();
                // A non-object element throws here and stops the loop, but comments parsed before
                // it are still returned.
                JSONObject object = jsonArray.getJSONObject(i);
                commentBean.setArticle_comment_id(object.optString("article_comment_id", ""));
                commentBean.setUser_account_id(object.optString("user_account_id", ""));
                commentBean.setComment(object.optString("comment", ""));
                commentBean.setCreate_time(object.optString("create_time", ""));
                // has() is true even for a JSON null value; then optJSONObject returns null,
                // so that case is skipped as well.
                if (object.has("user_info") && object.optJSONObject("user_info") != null) {
                    JSONObject userInfo = object.optJSONObject("user_info");
                    commentBean.setName(userInfo.optString("name", ""));
                    commentBean.setPortrait(userInfo.optString("portrait", ""));
                    // A missing sex falls back to 0, the no-value case in the field comment.
                    commentBean.setSex(userInfo.optInt("sex", 0));
                }
                // Comments without a usable user_info are still added, with null name and portrait
                // and sex 0.
                commentBeans.add(commentBean);
            }
        } catch (JSONException e) {
            // The exception is only printed, so callers cannot tell a cut-short list from a
            // complete one.
            e.printStackTrace();
        }
        return commentBeans;
    }
}
