/*
 * Tracks one picked media file through its upload. url holds the path from the start and qnUrl is
 * filled in after the upload, while the size and tags travel with it. The class has no logic of
 * its own; callers decide when each field is set.
 */
package com.lorvalio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One picked image or media file of a post or diary: the local path, the key it got on the upload
 * host once uploaded (empty until then), its size and the tags placed on it.
 */
public class ImageBean implements Serializable {
    private String url;
    private String qnUrl;
    /**
     * Width and height are Strings, not ints, and are null until set.
     */
    private String width;
    private String height;
    /**
     * Null until set, not an empty list, so a file without tags needs a null check.
     */
    private List<TipsBean> tag;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQnUrl() {
        return qnUrl;
    }

    public void setQnUrl(String qnUrl) {
        this.qnUrl = qnUrl;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public List<TipsBean> getTag() {
        return tag;
    }

    public void setTag(List<TipsBean> tag) {
        this.tag = tag;
    }
}
