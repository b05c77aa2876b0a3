/*
 * Measures elapsed wall-clock time: get records a start time with a tag, and stop logs the
 * milliseconds since then.
 */
package com.dorrevik.android.dmcs;

import android.util.Log;

public class L  {

	private L(String tag) {
		this.tag = tag;
		this.startTime = System.currentTimeMillis();
	}

	private String tag;
	private long startTime;
	
	/**
	 * Each call measures from the same start, so repeated calls report growing totals.
	 */
	public void stop() {
		long useTime = System.currentTimeMillis()-startTime;
		Log.d("L",String.format(tag+" use time is %s", useTime));
	}

	public static L get(String tag) {
		return new L(tag);
	}
	

}
