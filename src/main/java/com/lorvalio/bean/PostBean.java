/*
 * Serializable view of a post, set through setters, in which every scalar is a String, including
 * category, coordinates and share_flag. The author and courtyard are kept as nested UserBean and
 * CourtyardBean objects. BlogBean.transBlogBeanToPostBean fills it from a parsed post. This class
 * has no parsing, defaults or checks of its own.
 */
package com.lorvalio.bean;

import java.io.Serializable;
import java.util.List;

public class PostBean implements Serializable {
    /**
     * All fields are package-private, so same-package code such as BlogBean can reach them
     * directly; the shown code uses the setters.
     */
    String entry_id;
    String collected;
    String user_account_id;
    String courtyard_id;
    /**
     * Text form of BlogBean's int category, for example "0", so compare it as a string, not a
     * number.
     */
    String category;
    String content;
    /**
     * May share the same list object with the BlogBean it was copied from, because setFile stores
     * the reference it is given.
     */
    List<UrlBean> file;
    /**
     * Text of a double, for example "0.0" when the source had no coordinate, so a plain
     * equals("0") test does not match it.
     */
    String longitude;
    String latitude;
    String place;
    String comment;
    String thumb;
    String create_time;
    /**
     * Text of BlogBean's int share_flag, for example "0".
     */
    String share_flag;
    String share_price;
    String offer_title;
    String offer_tag;
    String offer_time;
    String offer_place;
    /**
     * Null on a new instance. After conversion from BlogBean it is always a fresh UserBean, though
     * its name or portrait may be null.
     */
    UserBean user_info;
    /**
     * Also null until set, and the conversion fills only its name.
     */
    CourtyardBean courtyard;
    String thumbed;

    public String getEntry_id() {
        return entry_id;
    }

    public void setEntry_id(String entry_id) {
        this.entry_id = entry_id;
    }

    public String getUser_account_id() {
        return user_account_id;
    }

    public void setUser_account_id(String user_account_id) {
        this.user_account_id = user_account_id;
    }

    public String getCourtyard_id() {
        return courtyard_id;
    }

    public void setCourtyard_id(String courtyard_id) {
        this.courtyard_id = courtyard_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<UrlBean> getFile() {
        return file;
    }

    /**
     * Stores the given reference without copying, so later changes to the caller's list show up
     * here.
     */
    public void setFile(List<UrlBean> file) {
        this.file = file;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getShare_flag() {
        return share_flag;
    }

    public void setShare_flag(String share_flag) {
        this.share_flag = share_flag;
    }

    public String getShare_price() {
        return share_price;
    }

    public void setShare_price(String share_price) {
        this.share_price = share_price;
    }

    public String getOffer_title() {
        return offer_title;
    }

    public void setOffer_title(String offer_title) {
        this.offer_title = offer_title;
    }

    public String getOffer_tag() {
        return offer_tag;
    }

    public void setOffer_tag(String offer_tag) {
        this.offer_tag = offer_tag;
    }

    public String getOffer_time() {
        return offer_time;
    }

    public void setOffer_time(String offer_time) {
        this.offer_time = offer_time;
    }

    public String getOffer_place() {
        return offer_place;
    }

    public void setOffer_place(String offer_place) {
        this.offer_place = offer_place;
    }

    public UserBean getUser_info() {
        return user_info;
    }

    public void setUser_info(UserBean user_info) {
        this.user_info = user_info;
    }

    public String getThumbed() {
        return thumbed;
    }

    public void setThumbed(String thumbed) {
        this.thumbed = thumbed;
    }

    public String getCollected() {
        return collected;
    }

    public void setCollected(String collected) {
        this.collected = collected;
    }

    public CourtyardBean getCourtyard() {
        return courtyard;
    }

    public void setCourtyard(CourtyardBean courtyard) {
        this.courtyard = courtyard;
    }
}
