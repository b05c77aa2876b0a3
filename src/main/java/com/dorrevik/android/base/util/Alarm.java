/*
 * Handler-driven timer: start() reschedules a single posted fire, and that fire runs the Runnable
 * only while initAlarm() has enabled it. The context and tag are unused.
 */
package com.dorrevik.android.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread once, an interval after start(); the Runnable may call
 * start() again to repeat. Handler-based, so the interval is kept exactly while the app runs.
 */
public class Alarm {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mRunnable;
	private long mInterval;
	private boolean mStarted;
	private boolean mPending;

	private final Runnable mFire = new Runnable() {
		@Override
		public void run() {
			mPending = false;
			// Without initAlarm, a fire only clears mPending and the Runnable does not run.
			if (mStarted) {
				mRunnable.run();
			}
		}
	};

	public Alarm(Context context, String tag, Runnable runnable) {
		mRunnable = runnable;
	}

	/** Kept for callers; a Handler needs no broadcast action. */
	public void setAction(String action) {
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	/** Lets fires run the Runnable until clearAlarm(). */
	public void initAlarm() {
		mStarted = true;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** Fires once after the interval, replacing a fire already scheduled. */
	public void start() {
		mHandler.removeCallbacks(mFire);
		// An interval of 0 still posts, so the Runnable runs on a later turn of the main loop and
		// not inside start().
		mHandler.postDelayed(mFire, mInterval);
		mPending = true;
	}

	public boolean isPending() {
		return mPending;
	}

	public void clearAlarm() {
		// Removes the posted fire and disables runs; start() alone schedules again, but fires do
		// nothing until initAlarm().
		mHandler.removeCallbacks(mFire);
		mPending = false;
		mStarted = false;
	}
}
