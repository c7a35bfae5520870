/*
 * Holds the parsed redirect of a clicked message. All fields are Strings, so type is compared as
 * text. Only the fields the chosen screen needs are expected; the rest stay null.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * Where a message leads when clicked (the message's "redirect" JSON): type picks the screen
 * (0 web page, 1-3 main screen tabs, 4 post or chat, 5 nothing, 6 feedback, 7 courtyard,
 * 8 activity), the other fields are that screen's arguments.
 */
public class RedirectBean implements Serializable {
    String type;
    String href;
    String category;
    String entry_id;
    String courtyard_id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEntry_id() {
        return entry_id;
    }

    public void setEntry_id(String entry_id) {
        this.entry_id = entry_id;
    }

    public String getCourtyard_id() {
        return courtyard_id;
    }

    public void setCourtyard_id(String courtyard_id) {
        this.courtyard_id = courtyard_id;
    }
}
