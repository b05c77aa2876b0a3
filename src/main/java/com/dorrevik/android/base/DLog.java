/*
 * Static logging helpers for the base library that write verbose and error lines under one fixed
 * tag; the private constructor prevents instances.
 */
package com.dorrevik.android.base;

import android.util.Log;

/** Debug log of the base library. */
public final class DLog {

	private static final String TAG = "dorrevik";

	private DLog() {
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
