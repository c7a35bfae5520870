/*
 * A plain serializable bean of text fields with matching getters and setters. The accessors keep
 * the snake_case form, e.g. getUser_account_id, so a mapper matching property names fills
 * user_account_id.
 */
package com.lorvalio.ui.community;

import java.io.Serializable;

/**
 * A blogger's public profile as the user info request answers it.
 */
public class UserInfoBean implements Serializable {
    /**
     * Every field stays null when the answer leaves it out; the account id is held as text, not as
     * a number.
     */
    private String user_account_id;
    private String name;
    private String portrait;
    private String place;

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

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
