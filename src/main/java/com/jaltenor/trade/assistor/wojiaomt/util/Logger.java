/*
 * Passes warnings on to android.util.Log, and drops them whenever JaltenorApp.isDebug is false.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.util.Log;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;

/**
 * 日志，只在JaltenorApp.isDebug时输出
 */
public class Logger {

	public static void w(String tag, String msg) {
		if (JaltenorApp.isDebug) {
			Log.w(tag, msg);
		}
	}
}
