/*
 * Holds one answer option of a duty's question: its int id, the answer text and a description. It
 * is Serializable and has no logic.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * One answer option of a duty's question.
 */
public class RespondBean implements Serializable {
    /**
     * An int id, so it reads 0 on a bean where it was never set.
     */
    int task_info_respond_id;
    String respond;
    String description;

    public int getTask_info_respond_id() {
        return task_info_respond_id;
    }

    public void setTask_info_respond_id(int task_info_respond_id) {
        this.task_info_respond_id = task_info_respond_id;
    }

    public String getRespond() {
        return respond;
    }

    public void setRespond(String respond) {
        this.respond = respond;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
