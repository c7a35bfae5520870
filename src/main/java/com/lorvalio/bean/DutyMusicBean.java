/*
 * Serializable record of nine package-private String fields with matching getters and setters. It
 * does no parsing, conversion or validation, so every value stays text exactly as set.
 */
package com.lorvalio.bean;

import java.io.Serializable;

public class DutyMusicBean implements Serializable {
    /**
     * The fields have no access modifier, so code in the same package can also read and write them
     * directly and bypass the setters.
     */
    String music_statis_id;
    String shaft_month_id;
    String music_type;
    String hot;
    String listen_times;
    String music_type_name;
    String collect;
    // "1" locked, "2" unlocking failed, other values unlocked
    String read;
    String fuse_flower_count;

    public String getMusic_statis_id() {
        return music_statis_id;
    }

    public void setMusic_statis_id(String music_statis_id) {
        this.music_statis_id = music_statis_id;
    }

    public String getShaft_month_id() {
        return shaft_month_id;
    }

    public void setShaft_month_id(String shaft_month_id) {
        this.shaft_month_id = shaft_month_id;
    }

    public String getMusic_type() {
        return music_type;
    }

    public void setMusic_type(String music_type) {
        this.music_type = music_type;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getListen_times() {
        return listen_times;
    }

    public void setListen_times(String listen_times) {
        this.listen_times = listen_times;
    }

    public String getMusic_type_name() {
        return music_type_name;
    }

    public void setMusic_type_name(String music_type_name) {
        this.music_type_name = music_type_name;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    /**
     * Returns the raw status text, so callers compare it with the strings "1" and "2". A null
     * value, as on a new instance, matches neither.
     */
    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getFuse_flower_count() {
        return fuse_flower_count;
    }

    public void setFuse_flower_count(String fuse_flower_count) {
        this.fuse_flower_count = fuse_flower_count;
    }
}
