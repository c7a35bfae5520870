/*
 * One class carries both likes and comments of a community entry. A like needs only the entry and
 * user fields, while a comment also fills entry_comment_id and content. Every field is a String
 * with no logic, and the class is Serializable so lists of these beans can be passed between
 * screens.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * One like or one comment of a community entry, as the entry's like and comment lists send them:
 * who (id, name, portrait), when, and for a comment its id and text.
 */
public class LikeAndCommentBean implements Serializable {
    private String entry_id;
    private String entry_comment_id;
    /**
     * The account of the person who liked or commented, shown with name and portrait.
     */
    private String user_account_id;
    private String name;
    private String portrait;
    private String content;
    /**
     * The time as the server sent it, kept as text and never parsed here.
     */
    private String create_time;

    public String getEntry_id() {
        return entry_id;
    }

    public void setEntry_id(String entry_id) {
        this.entry_id = entry_id;
    }

    public String getEntry_comment_id() {
        return entry_comment_id;
    }

    public void setEntry_comment_id(String entry_comment_id) {
        this.entry_comment_id = entry_comment_id;
    }

    public String getUser_account_id() {
        return user_account_id;
    }

    public void setUser_account_id(String user_account_id) {
        this.user_account_id = user_account_id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
