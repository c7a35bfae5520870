/*
 * Carries a courtyard's two ids, name, cover and portrait images, notice text, address and map
 * position. All fields are Strings with no logic or checks, and the class is Serializable so it
 * can be passed between screens.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * A courtyard as posts and the management screen carry it.
 */
public class CourtyardBean implements Serializable {
    String courtyard_id;
    String courtyard_uid;
    String name;
    String cover;
    String portrait;
    String notice;
    String address;
    /**
     * Latitude and longitude are Strings, null until set. They must be parsed before any numeric
     * use.
     */
    String latitude;
    String longitude;

    public String getCourtyard_id() {
        return courtyard_id;
    }

    public void setCourtyard_id(String courtyard_id) {
        this.courtyard_id = courtyard_id;
    }

    public String getCourtyard_uid() {
        return courtyard_uid;
    }

    public void setCourtyard_uid(String courtyard_uid) {
        this.courtyard_uid = courtyard_uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
