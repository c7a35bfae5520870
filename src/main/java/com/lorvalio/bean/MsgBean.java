/*
 * Serializable message record that keeps its ids, level, status and flags as strings, plus sender
 * and receiver UserBean objects. It defines only getters and setters, and no parsing happens here.
 */
package com.lorvalio.bean;

import java.io.Serializable;

public class MsgBean implements Serializable {
    //用户通知id
    String user_message_id;
    //发送者id
    String send_user_account_id;
    //接收者id
    String receive_user_account_id;
    //通知内容
    String content;
    //1:官方, 2:私信，3:悬赏，4:公告
    String level;
    //指向公告的页面地址，为空时不跳转
    String redirect;
    /**
     * Separate from user_message_id and has no comment of its own; it is only stored and returned.
     */
    String message_id;
    //0:未读, 1:已读
    String status;
    //创建时间
    String create_time;
    //是否消息（0~否，1~是）
    String isChat;

    /**
     * Created eagerly with each MsgBean, so getSend_user_info returns a non-null object unless a
     * caller sets null.
     */
    UserBean send_user_info = new UserBean();
    /**
     * Also created eagerly, and its contents stay at UserBean's own defaults until replaced
     * through the setter.
     */
    UserBean receive_user_info = new UserBean();

    public String getUser_message_id() {
        return user_message_id;
    }

    public void setUser_message_id(String user_message_id) {
        this.user_message_id = user_message_id;
    }

    public String getSend_user_account_id() {
        return send_user_account_id;
    }

    public void setSend_user_account_id(String send_user_account_id) {
        this.send_user_account_id = send_user_account_id;
    }

    public String getReceive_user_account_id() {
        return receive_user_account_id;
    }

    public void setReceive_user_account_id(String receive_user_account_id) {
        this.receive_user_account_id = receive_user_account_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    /**
     * Returns the raw code, so callers compare against the strings "0" and "1"; null means the
     * status was never set.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public UserBean getSend_user_info() {
        return send_user_info;
    }

    public void setSend_user_info(UserBean send_user_info) {
        this.send_user_info = send_user_info;
    }

    public UserBean getReceive_user_info() {
        return receive_user_info;
    }

    public void setReceive_user_info(UserBean receive_user_info) {
        this.receive_user_info = receive_user_info;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * No check is done here, so callers must test for empty text before using the value as a page
     * address.
     */
    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    /**
     * Text flag, so a check must compare it with "1" rather than test it as a boolean.
     */
    public String getIsChat() {
        return isChat;
    }

    public void setIsChat(String isChat) {
        this.isChat = isChat;
    }
}
