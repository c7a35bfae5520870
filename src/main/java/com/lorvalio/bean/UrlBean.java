/*
 * Carries one image path or address of a post in its single text field.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * One file of a post: the stored path or address of an uploaded image.
 */
public class UrlBean implements Serializable {
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
