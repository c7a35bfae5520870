/*
 * Holds one commodity of the commodity list. Every field, including price and picture, is a plain
 * String with no parsing or checks. It is Serializable so it can be passed to another screen.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * A commodity shown in the commodity list.
 */
public class CommodityBean implements Serializable {
    String id;
    String name;
    String details;
    /**
     * The price is text as sent, not a number; arithmetic needs parsing first.
     */
    String price;
    String pic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
