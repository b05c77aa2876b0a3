/*
 * Both calls do nothing here, while the real agent uses them to mark where a session or page
 * starts and ends.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (MobclickAgent), which no package registry serves: the two
 * calls the app makes, recording nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
