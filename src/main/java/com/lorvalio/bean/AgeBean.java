/*
 * Carries a baby's age picked in the age pickers as one serializable value that screens can pass
 * around. Year and month are ints, and the week is a String id.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * Baby's age as shown by the age pickers: whole years, month within the year (0-11) and the week id within the month.
 */
public class AgeBean implements Serializable {
    int year;
    int month;
    /**
     * Unlike year and month, which read 0 when unset, this field stays null until it is set.
     */
    String shaft_week_id;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getShaft_week_id() {
        return shaft_week_id;
    }

    public void setShaft_week_id(String shaft_week_id) {
        this.shaft_week_id = shaft_week_id;
    }
}
