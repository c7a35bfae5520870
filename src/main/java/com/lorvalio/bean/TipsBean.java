/*
 * Carries one tag shown on a photo, with its placement and label direction, through plain getters
 * and setters.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * A tag placed on a photo: the diary tag's id and text, where it sits on the photo (left/top as
 * fractions in text form) and which way its label points.
 */
public class TipsBean implements Serializable {
    private String diary_tag_id;
    private String tag;
    /**
     * left and top are text, so a caller placing the tag must parse them and scale them by the
     * photo's size: "0.25" on a photo 800 pixels wide gives 200.
     */
    private String left;
    private String top;
    private String orien;

    public String getDiary_tag_id() {
        return diary_tag_id;
    }

    public void setDiary_tag_id(String diary_tag_id) {
        this.diary_tag_id = diary_tag_id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getOrien() {
        return orien;
    }

    public void setOrien(String orien) {
        this.orien = orien;
    }
}
