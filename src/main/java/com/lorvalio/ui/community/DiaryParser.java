/*
 * Turns a JSON array text into Note objects one row at a time. Missing text fields become "" and
 * missing numbers fall back to defaults. A flat field of the row always wins over the nested
 * object.
 */
package com.lorvalio.ui.community;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses a list of posts (the data array of the around / top answers) into Notes. The courtyard
 * and author may come nested ("courtyard", "user_info") or as plain fields of the row.
 */
public class DiaryParser {

    public ArrayList<Note> parse(String response) throws JSONException {
        ArrayList<Note> notes = new ArrayList<Note>();
        if (TextUtils.isEmpty(response)) {
            return notes;
        }
        // The response must be array text; an object or other text throws JSONException to the
        // caller.
        JSONArray array = new JSONArray(response);
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            // Elements that are not objects are skipped, so the result may be shorter than the
            // array.
            if (row == null) {
                continue;
            }
            JSONObject user = row.optJSONObject("user_info");
            JSONObject courtyard = row.optJSONObject("courtyard");
            Note note = new Note();
            note.entryId = row.optString("entry_id");
            note.postId = note.entryId;
            // The row's own user_account_id wins over the nested one; e.g.
            // {"user_account_id":"12","user_info":{"user_account_id":"9"}} gives 12.
            String authorId = row.optString("user_account_id", user == null ? "" : user.optString("user_account_id"));
            try {
                // A non-numeric id such as "u12" becomes 0 instead of failing the whole list.
                note.authorId = TextUtils.isEmpty(authorId) ? 0 : Integer.parseInt(authorId);
            } catch (NumberFormatException e) {
                note.authorId = 0;
            }
            note.authorName = user == null ? "" : user.optString("name");
            note.authorPortrait = user == null ? "" : user.optString("portrait");
            // The same order holds for the courtyard: the flat field first, then the nested
            // object, where the name is read from "name", not "courtyard_name".
            note.courtyardId = row.optString("courtyard_id", courtyard == null ? "" : courtyard.optString("courtyard_id"));
            note.courtyardUid = row.optString("courtyard_uid", courtyard == null ? "" : courtyard.optString("courtyard_uid"));
            note.courtyardName = row.optString("courtyard_name", courtyard == null ? "" : courtyard.optString("name"));
            note.content = row.optString("content");
            note.category = row.optString("category");
            note.createTime = row.optString("create_time");
            note.place = row.optString("place");
            note.longitude = row.optDouble("longitude", 0.0);
            note.latitude = row.optDouble("latitude", 0.0);
            // A row without status counts as 1.
            note.status = row.optInt("status", 1);
            JSONArray files = row.optJSONArray("file");
            note.firstImg = "";
            if (files != null && files.length() > 0) {
                JSONObject file = files.optJSONObject(0);
                // Elements of file may be objects with a url or plain strings; e.g. ["a.jpg"]
                // gives "a.jpg" and [{"url":"b.jpg"}] gives "b.jpg". Only the first element is
                // read.
                note.firstImg = file == null ? files.optString(0) : file.optString("url");
            }
            notes.add(note);
        }
        return notes;
    }
}
