/*
 * Base class holding the five fields a delivery needs. Its package-private readContact lets
 * subclasses in this package fill all five from one JSON row in a single call, as
 * AddressBean.parseJson does.
 */
package com.lorvalio.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Where a delivery goes: the contacter, the telephone and the address with its region. Saved
 * addresses ({@link AddressBean}) and gift exchange records ({@link SwopBean}) carry it.
 */
public class ContactAddress implements Serializable {
    String contacter;
    String telephone;
    /**
     * Holds the region's id, while region holds its readable full name.
     */
    String region_id;
    // the region's full name, e.g. "Guangdong Shenzhen Nanshan"
    String region;
    String address;

    public String getContacter() {
        return contacter;
    }

    public void setContacter(String contacter) {
        this.contacter = contacter;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** Takes the contact and address keys of one JSON row; missing keys become empty strings. */
    void readContact(JSONObject obj) {
        setContacter(obj.optString("contacter", ""));
        setTelephone(obj.optString("telephone", ""));
        setRegion_id(obj.optString("region_id", ""));
        setRegion(obj.optString("region", ""));
        setAddress(obj.optString("address", ""));
    }
}
