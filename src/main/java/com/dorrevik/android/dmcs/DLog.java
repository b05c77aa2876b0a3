/*
 * Static logging front for the push client in which every overload funnels into d(tag, msg) or
 * eTag(tag, msg, t). The format overloads call String.format before the debug check, so formatting
 * happens even when debug lines are dropped. eTag passes the message through String.valueOf, so a
 * null message logs as "null".
 */
package com.dorrevik.android.dmcs;

import android.util.Log;

/**
 * Log of the push client: debug lines go to android.util.Log only while Constants.debug is set,
 * errors always. The forms without a tag use "DMCS"; the forms with arguments format the message
 * with String.format.
 */
public class DLog {
	private static final String TAG = "DMCS";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (Constants.debug)
			Log.d(tag, msg);
	}

	public static void d(String tag, String format, Object... args) {
		d(tag, String.format(format, args));
	}

	public static void dTag(String tag, String msg) {
		d(tag, msg);
	}

	public static void dTag(String tag, String format, Object... args) {
		d(tag, format, args);
	}

	public static void e(String msg) {
		eTag(TAG, msg, null);
	}

	public static void e(String msg, Throwable t) {
		eTag(TAG, msg, t);
	}

	public static void eTag(String tag, String msg) {
		eTag(tag, msg, null);
	}

	public static void eTag(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}
}
