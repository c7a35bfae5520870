/*
 * An immutable pair set once in the constructor; RequestFinishedAdapter builds it from code "0"
 * and msg unless data carries error_info.
 */
package com.lorvalio.ui.community;

/**
 * The message a request answers with for the user (e.g. "published"), and its error code.
 */
public class TipsDto {
    private String errorcode;
    private String error_text;

    public TipsDto(String errorcode, String error_text) {
        this.errorcode = errorcode;
        this.error_text = error_text;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public String getError_text() {
        return error_text;
    }
}
