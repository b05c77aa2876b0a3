/*
 * Checks that Alarm, once given an interval and started, runs its Runnable on the main looper
 * after that interval and stays pending until then. It also checks that clearAlarm on a started
 * alarm keeps it from running. Robolectric's main looper is advanced by hand with idleFor, so time
 * moves only where the test says.
 */
package com.dorrevik.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	@Test
	public void runsOnTheMainLooperAfterItsInterval() {
		final List<Looper> runs = new ArrayList<Looper>();
		Alarm alarm = new Alarm(RuntimeEnvironment.getApplication(), "tag", new Runnable() {
			@Override
			public void run() {
				runs.add(Looper.myLooper());
			}
		});
		alarm.setInterval(4000);
		alarm.initAlarm();
		alarm.start();
		// At 3999 ms of the 4000 ms interval nothing has run yet; one more millisecond fires it
		// exactly once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
		assertTrue(runs.isEmpty());
		assertTrue(alarm.isPending());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, runs.size());
		assertEquals(Looper.getMainLooper(), runs.get(0));
		assertFalse(alarm.isPending());

		alarm.start();
		alarm.clearAlarm();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, runs.size());
	}
}
