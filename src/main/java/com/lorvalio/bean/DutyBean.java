/*
 * Carries one duty card for the duty lists and collections. Ids, difficulty and the finish values
 * are ints; everything else is a String. There is no logic here, so the read and collect codes are
 * interpreted by the code that shows the card.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * A duty (task card) in the duty lists and collections. read: "1" locked, "2" unlocking failed, other values unlocked.
 */
public class DutyBean implements Serializable {
    /**
     * An int, like task_info_id below; both read 0 on a bean where they were never set.
     */
    int task_id;
    int task_info_id;
    String title;
    String category;
    /**
     * Difficulty, finish and finish_count are ints and default to 0 when never set.
     */
    int difficulty;
    int finish;
    int finish_count;
    String info;
    String info_url;
    String image;
    String collect;
    /**
     * Kept as a String, so callers compare it with "1" or "2" as text, not as numbers.
     */
    String read;
    /**
     * A count held as text, unlike finish_count, which is an int.
     */
    String fuse_flower_count;

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getTask_info_id() {
        return task_info_id;
    }

    public void setTask_info_id(int task_info_id) {
        this.task_info_id = task_info_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getFinish_count() {
        return finish_count;
    }

    public void setFinish_count(int finish_count) {
        this.finish_count = finish_count;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo_url() {
        return info_url;
    }

    public void setInfo_url(String info_url) {
        this.info_url = info_url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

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
