/*
 * Carries a community user with plain getters and setters. role and forbid are text flags compared
 * against "1", and checked is a local UI mark that is serialized along with the other fields.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * A user as the community answers carry it (post authors, message senders, courtyard members).
 */
public class UserBean implements Serializable {
    String user_account_id;
    String name;
    String portrait;
    String mobile;
    String place;
    /**
     * Member role in a courtyard: "1" manager, anything else a plain member.
     */
    String role;
    /**
     * "1" when the member is forbidden to speak in the courtyard.
     */
    String forbid;
    /**
     * Selection mark of the member management list; not part of the server answer.
     */
    boolean checked;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * Returns the raw text; compare it with "1" rather than parsing it, since every other value
     * means a plain member.
     */
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getForbid() {
        return forbid;
    }

    public void setForbid(String forbid) {
        this.forbid = forbid;
    }

    /**
     * Starts false for every new bean, so a freshly built list starts with nothing selected.
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * The flag lives on the bean itself, so two lists holding the same bean object share its
     * selection.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
