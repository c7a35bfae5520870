/*
 * Holds one talent detection of the invite-code page as Strings. isObtained and isReceived turn
 * its two string flags into booleans, so screens can test its state without comparing strings.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * One talent detection ("genius") of the invite-code page: what it is, its picture, and whether
 * the user has obtained it and already gave a delivery address for it.
 */
public class GeniusBean implements Serializable {
    String talent_detection_id;
    String name;
    //简介
    String info;
    String picture;
    //"1": obtained through invitations
    String obtained;
    //"1": a delivery address was already given
    String received;

    public String getTalent_detection_id() {
        return talent_detection_id;
    }

    public void setTalent_detection_id(String talent_detection_id) {
        this.talent_detection_id = talent_detection_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getObtained() {
        return obtained;
    }

    public void setObtained(String obtained) {
        this.obtained = obtained;
    }

    public String getReceived() {
        return received;
    }

    public void setReceived(String received) {
        this.received = received;
    }

    /**
     * True only for exactly "1"; null or any other value gives false.
     */
    public boolean isObtained() {
        return "1".equals(obtained);
    }

    /**
     * Follows the same rule as isObtained: only "1" is true.
     */
    public boolean isReceived() {
        return "1".equals(received);
    }
}
