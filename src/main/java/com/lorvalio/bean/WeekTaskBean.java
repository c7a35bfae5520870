/*
 * Groups one week's label, tips text and tasks, with plain getters and setters.
 */
package com.lorvalio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One week of duties in the week list: the week's label, its tips text, its shaft_week_id and its tasks.
 */
public class WeekTaskBean implements Serializable {
    String week;
    String describe;
    /**
     * Matches the shaft_week_id field of TaskBean, which ties a task to a week.
     */
    String shaft_week_id;
    /**
     * Null until setTasks is called; the list is stored as given, not copied.
     */
    List<TaskBean> tasks;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getShaft_week_id() {
        return shaft_week_id;
    }

    public void setShaft_week_id(String shaft_week_id) {
        this.shaft_week_id = shaft_week_id;
    }

    public List<TaskBean> getTasks() {
        return tasks;
    }

    public void setTasks(List<TaskBean> tasks) {
        this.tasks = tasks;
    }
}
