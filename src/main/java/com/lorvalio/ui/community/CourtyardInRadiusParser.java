/*
 * Splits the answer into its in and out arrays and writes each back to JSON text for
 * VillageEntry.parseEntries. The caller reads the map by those two keys. The parser keeps no
 * state, so one instance can parse any number of answers.
 */
package com.lorvalio.ui.community;

import android.text.TextUtils;

import com.lorvalio.ui.base.VillageEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the courtyards-in-radius answer: {"in":[...],"out":[...]}, the courtyards inside the
 * radius around the user and the nearest ones outside it. Only the keys present are in the map.
 */
public class CourtyardInRadiusParser {

    public Map<String, ArrayList<VillageEntry>> parse(String response) throws JSONException {
        Map<String, ArrayList<VillageEntry>> map = new HashMap<String, ArrayList<VillageEntry>>();
        // Null or empty text gives an empty map rather than a JSONException.
        if (TextUtils.isEmpty(response)) {
            return map;
        }
        // Text that is not a JSON object throws JSONException to the caller.
        JSONObject object = new JSONObject(response);
        // An absent, non-array or empty in array is left out of the map, so callers get null from
        // get rather than an empty list.
        if (object.optJSONArray("in") != null && object.optJSONArray("in").length() > 0) {
            map.put("in", VillageEntry.parseEntries(object.optJSONArray("in").toString()));
        }
        if (object.optJSONArray("out") != null && object.optJSONArray("out").length() > 0) {
            map.put("out", VillageEntry.parseEntries(object.optJSONArray("out").toString()));
        }
        return map;
    }
}
