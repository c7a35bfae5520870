/*
 * Serializable notice record of eight strings with getters and setters only. Nothing here
 * interprets type or checks whether href or courtyard_id is empty.
 */
package com.lorvalio.bean;

import java.io.Serializable;

public class NotificationBean implements Serializable {

    //0～无信息  1～公告
    String type;

    /**
     * Stored and returned unchanged like the other fields; nothing links it to alert or inform.
     */
    String title;
    //警示语(简介，用于弹出警示框用）
    String alert;
    //告知内容
    String inform;
    //告知内容被点击后跳转的网址,为空时不跳转
    String href;
    //为空时表示没有可跳跃至的四合院
    String courtyard_id;
    //通知编号
    String entry_id;
    //通知所关联的用户号
    String user_account_id;

    /**
     * Returns the raw code text, so callers compare it with "0" or "1"; null means it was never
     * set.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getInform() {
        return inform;
    }

    public void setInform(String inform) {
        this.inform = inform;
    }

    /**
     * Returns href as set, so callers must check for empty text before following it.
     */
    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getCourtyard_id() {
        return courtyard_id;
    }

    public void setCourtyard_id(String courtyard_id) {
        this.courtyard_id = courtyard_id;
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
}
