/*
 * Parses spea record rows from JSON and keeps them in the paged list that PagedDataStore manages.
 */
package com.lorvalio.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's paged lollipop (spea) records: each gain or spending with its reason and time.
 */
public class SpeaRecordDataStore extends PagedDataStore<SpeaRecordDataStore.SpeaRecord> {

	/**
	 * The fields are package-private and have no setters; only parseJson in this class fills them.
	 */
	public static class SpeaRecord implements Serializable {
		String spea_record_id;
		//说明，如 "完成任务" / "兑换礼品"
		String reason;
		//变化数，如 "+10" / "-50"
		String spea;
		String create_time;

		public String getSpea_record_id() {
			return spea_record_id;
		}

		public String getReason() {
			return reason;
		}

		public String getSpea() {
			return spea;
		}

		public String getCreate_time() {
			return create_time;
		}
	}

	/**
	 * One record per array element, in order; missing keys become empty strings.
	 */
	public static ArrayList<SpeaRecord> parseJson(JSONArray array) {
		ArrayList<SpeaRecord> records = new ArrayList<SpeaRecord>();
		if (array == null) {
			return records;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// Elements that are not objects are skipped, so the result can be shorter than the
			// array.
			if (obj == null) {
				continue;
			}
			SpeaRecord record = new SpeaRecord();
			record.spea_record_id = obj.optString("spea_record_id", "");
			record.reason = obj.optString("reason", "");
			// Kept as the signed text the server sends; nothing here parses it as a number.
			record.spea = obj.optString("spea", "");
			record.create_time = obj.optString("create_time", "");
			records.add(record);
		}
		return records;
	}
}
