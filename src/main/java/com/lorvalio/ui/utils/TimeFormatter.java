/*
 * Turns time strings from the server into display text. The private parse method accepts epoch
 * numbers or the server pattern. formatTime renders a relative age for times under a day old, and
 * formatDateTime always renders an absolute time to the minute. Both public methods return the
 * input unchanged when it cannot be parsed, and return "" for null.
 */
package com.lorvalio.ui.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's times ("yyyy-MM-dd HH:mm:ss", or epoch seconds or milliseconds) for the
 * community screens.
 */
public class TimeFormatter {

	private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static Date parse(String time) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		// Only strings of 9 to 13 digits are read as epoch values; any other text goes to the
		// pattern parser.
		if (time.matches("\\d{9,13}")) {
			// Epoch seconds (10 digits) or milliseconds (13 digits).
			long value = Long.parseLong(time);
			// Values below 100000000000 are taken as seconds and the rest as milliseconds. For
			// example, "1500000000" is multiplied by 1000, while a 13-digit value is used as is.
			return new Date(value < 100000000000L ? value * 1000 : value);
		}
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
			// The default locale and time zone apply.
			return new SimpleDateFormat(SERVER_PATTERN, Locale.getDefault()).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A post's time relative to now: 刚刚, N分钟前 or N小时前 within a day, else the date
	 * and time. Text that is no server time is returned unchanged.
	 */
	public static String formatTime(String time) {
		Date date = parse(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		// A time in the future gives negative seconds and so falls into the first branch.
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			// Integer division floors the result, so 125 seconds gives 2 and 7300 seconds gives 2
			// hours in the next branch.
			return (seconds / 60) + "分钟前";
		} else if (seconds < 24 * 3600) {
			return (seconds / 3600) + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
	}

	/** A date and time to the minute, e.g. an activity's start "2026-12-20 09:30". */
	public static String formatDateTime(String time) {
		Date date = parse(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
	}
}
