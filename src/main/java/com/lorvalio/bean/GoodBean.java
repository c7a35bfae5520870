/*
 * Carries one recommended shop good with its id, name, image, price and page url. All are plain
 * Strings with no logic, and the class is Serializable so it can be handed to another screen.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * An essential thing (shop good) recommended by a duty; url opens it in the shop page.
 */
public class GoodBean implements Serializable {
    String goods_id;
    String name;
    String image;
    /**
     * The price is text as sent, not parsed into a number.
     */
    String price;
    String url;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
