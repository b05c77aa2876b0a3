package com.jaltenor.trade.assistor.wojiaomt;

import android.content.Context;
import android.util.Log;

/** Logs a crash of the thread it is set on, then hands it to the default handler. */
public class JaltenorUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler mDefault = Thread.getDefaultUncaughtExceptionHandler();

	public JaltenorUncaughtExceptionHandler(Context context) {
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("Jaltenor", "crash in " + thread.getName(), ex);
		if (mDefault != null) {
			mDefault.uncaughtException(thread, ex);
		}
	}
}
