/*
 * Carries the names of the third-party platforms bound to the account.
 */
package com.lorvalio.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The account's settings: the third-party platforms ("weixin", "QQ", "weibo") bound to it.
 */
public class SettingBean implements Serializable {

    List<String> thirds = new ArrayList<String>();

    public List<String> getThirds() {
        return thirds;
    }

    public void setThirds(List<String> thirds) {
        // A null list is replaced by a new empty one, so the setter never stores null.
        this.thirds = thirds == null ? new ArrayList<String>() : thirds;
    }
}
