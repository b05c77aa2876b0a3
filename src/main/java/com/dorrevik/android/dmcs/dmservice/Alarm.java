/*
 * AlarmManager-backed one-shot timer that is its own receiver. initAlarm registers it for the
 * action and creates the broadcast PendingIntent, so setAction must come first. start() schedules
 * that intent mTimer ms ahead on the elapsed-realtime clock, and clearAlarm undoes both the
 * schedule and the registration.
 */
package com.dorrevik.android.dmcs.dmservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.dorrevik.android.dmcs.DLog;

/**
 * One-shot wake-up alarm: start() asks the AlarmManager to broadcast the action after the timer,
 * and the broadcast runs the Runnable on the main thread. It counts as started from start() until
 * stop(), firing included.
 */
public class Alarm extends BroadcastReceiver {
	private final Context mContext;
	private final String mTag;
	private final Runnable mRunnable;
	private final AlarmManager mAlarmManager;
	private String mAction;
	private PendingIntent mSender;
	private long mTimer;
	private long mNextAlarmTime;
	private boolean mStarted;

	public Alarm(Context context, String tag, Runnable runnable) {
		mContext = context;
		mTag = tag;
		mRunnable = runnable;
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public void setAction(String action) {
		mAction = action;
	}

	/**
	 * Registers for the action once; later calls keep the first registration.
	 */
	public synchronized void initAlarm() {
		if (mSender == null) {
			mContext.registerReceiver(this, new IntentFilter(mAction));
			mSender = PendingIntent.getBroadcast(mContext, 0, new Intent(mAction), 0);
		}
	}

	public void setTimer(long ms) {
		mTimer = ms;
	}

	public synchronized void start() {
		mStarted = true;
		// Example: a 300000 ms timer set at elapsed time 1,000,000 fires at 1,300,000; the wakeup
		// type wakes a sleeping device.
		mNextAlarmTime = SystemClock.elapsedRealtime() + mTimer;
		// Calling start again replaces the pending firing, since set is given the same
		// PendingIntent.
		mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, mNextAlarmTime, mSender);
	}

	public synchronized void stop() {
		mStarted = false;
		mNextAlarmTime = 0;
		if (mSender != null) {
			// The receiver stays registered, so start() may be called again without initAlarm.
			mAlarmManager.cancel(mSender);
		}
	}

	public synchronized boolean isStarted() {
		return mStarted;
	}

	/**
	 * The elapsed-realtime of the next firing, 0 when none is pending.
	 */
	public synchronized long getNextAlarmTime() {
		return mNextAlarmTime;
	}

	/**
	 * Stops the alarm and stops listening for its action.
	 */
	public synchronized void clearAlarm() {
		stop();
		if (mSender != null) {
			mContext.unregisterReceiver(this);
			mSender.cancel();
			// Clearing mSender lets a later initAlarm register afresh.
			mSender = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DLog.d("Alarm", "%s fired", mTag);
		synchronized (this) {
			mNextAlarmTime = 0;
		}
		// The Runnable runs outside the lock, so other threads can call start or stop meanwhile;
		// mStarted stays true.
		mRunnable.run();
	}
}
