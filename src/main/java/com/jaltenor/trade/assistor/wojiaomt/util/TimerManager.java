/*
 * Each getter cancels the countdown it made before and returns a fresh, unstarted one for a fixed
 * slot; the caller starts it. Ticks and the finish write the slot's public field through set,
 * which is how a screen opened later reads how long is left.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.os.CountDownTimer;

/**
 * The 120 s countdowns before a check code may be sent again, one for each code type. While one
 * runs its field holds the milliseconds left (0 when done), so a screen can resume it.
 */
public class TimerManager {

	public static long timeml, timeml4Type70, timeml4Type75, timeml4Type76, timeml4Type77, timeml4Type78,
			timeml4Type80;

	/**
	 * Slots 0 to 6 match the getters in order: type 73, 70, 75, 76, 77, 78, 80.
	 */
	private static final CountDownTimer[] sTimers = new CountDownTimer[7];

	/** Binding a device (type 73). */
	public static CountDownTimer getTimer() {
		return timer(0);
	}

	public static CountDownTimer getTimer4Type70() {
		return timer(1);
	}

	public static CountDownTimer getTimer4Type75() {
		return timer(2);
	}

	public static CountDownTimer getTimer4Type76() {
		return timer(3);
	}

	public static CountDownTimer getTimer4Type77() {
		return timer(4);
	}

	public static CountDownTimer getTimer4Type78() {
		return timer(5);
	}

	public static CountDownTimer getTimer4Type80() {
		return timer(6);
	}

	/** A new countdown for the slot, stopping the one before; made on the main thread. */
	private static CountDownTimer timer(final int slot) {
		if (sTimers[slot] != null) {
			sTimers[slot].cancel();
		}
		// 120000 ms in 1000 ms steps: about 120 ticks, each storing the time left, then onFinish
		// stores 0.
		return sTimers[slot] = new CountDownTimer(120000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				set(slot, millisUntilFinished);
			}

			@Override
			public void onFinish() {
				set(slot, 0);
			}
		};
	}

	private static void set(int slot, long ms) {
		switch (slot) {
		case 0: timeml = ms; break;
		case 1: timeml4Type70 = ms; break;
		case 2: timeml4Type75 = ms; break;
		case 3: timeml4Type76 = ms; break;
		case 4: timeml4Type77 = ms; break;
		case 5: timeml4Type78 = ms; break;
		// Slot 6, and any other value, lands here.
		default: timeml4Type80 = ms;
		}
	}
}
