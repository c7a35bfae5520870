/*
 * Serializable holder for two strings, a warning and a bounty text, with plain getters and setters
 * and no parsing or checks.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * 悬赏bean
 */
public class AwardBean implements Serializable {
    //警示语
    String alert;
    //悬赏令
    String spea;

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getSpea() {
        return spea;
    }

    public void setSpea(String spea) {
        this.spea = spea;
    }
}
