package com.lorvalio.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Small string lists kept in the app's shared preferences (e.g. the user's own activity tags).
 */
public class PreferenceUtils {
	private static final String FILE = "lorvalio_prefs";
	private static final String SEPARATOR = "\u0001";

	/** The stored list, or an empty array when nothing was stored under key. */
	public static String[] getStringArray(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		if (TextUtils.isEmpty(value)) {
			return new String[0];
		}
		return value.split(SEPARATOR);
	}

	public static void putStringArray(Context context, String key, String[] values) {
		SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		sp.edit().putString(key, TextUtils.join(SEPARATOR, values)).apply();
	}
}
