/*
 * A plain holder filled by DiaryParser, with no logic of its own.
 */
package com.lorvalio.ui.community;

/**
 * One post as the "around" lists show it (see DiaryParser): the post, its author and its courtyard.
 */
public class Note {
    public String entryId;
    public String postId;
    /**
     * 0 when the id was missing or not a number.
     */
    public int authorId;
    public String authorName;
    public String authorPortrait;
    public String courtyardId;
    public String courtyardUid;
    public String courtyardName;
    public String content;
    public String category;
    public String createTime;
    public String place;
    public double longitude;
    public double latitude;
    /** The first image of the post ("" when it has none). */
    public String firstImg;
    /**
     * 1 when the row had no status.
     */
    public int status;
}
