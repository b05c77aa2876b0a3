/*
 * Walks the app from its launcher entry through at most five screens inside Robolectric, with a
 * local backend and push server running for the whole walk. The launcher activity is resolved
 * through the package manager, and each screen is built and set up from the intent that led to it.
 * The main looper is then advanced until that screen starts another activity, and that intent
 * becomes the next screen. When a screen starts nothing within the wait, its visible texts are
 * printed and the walk ends.
 */
package com.jaltenor.trade.assistor.wojiaomt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.dorrevik.android.dmcs.dmservice.service.DmcsServiceTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import stub.PushServer;

/**
 * The README's start: runs the app in its host here, Robolectric, as the launcher would. It starts the
 * stand-in servers, launches the MAIN/LAUNCHER activity, follows each screen it hands over to, and
 * prints the texts of the visible views. It asserts nothing and is left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DmcsServiceTest.ShadowSSLCertificateSocketFactory.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		BackendServer backend = new BackendServer().start();
		PushServer push = new PushServer();
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// get(0) throws when nothing in this package answers MAIN/LAUNCHER; when several
			// activities do, the first match is taken.
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
			// The resolved class is copied into the intent because the loop reads the screen's
			// class from getComponent().
			intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			// The cap of five ends the walk even when screens keep starting one another.
			for (int screens = 0; intent != null && screens < 5; screens++) {
				Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get();
				System.out.println("== " + activity.getClass().getSimpleName());
				// Cleared so the wait below runs; a screen that starts nothing leaves it null,
				// which also ends the outer loop.
				intent = null;
				// the screen loads and animates on its own threads: let it run for up to 10 s of its clock
				for (int i = 0; i < 100 && intent == null; i++) {
					// Each round gives 50 ms of wall time and 100 ms of looper clock, so the 100
					// rounds take about 5 s of real time.
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					intent = shadowOf(activity).getNextStartedActivity();
				}
				if (intent == null) {
					for (String text : AppTestSupport.texts(activity.getWindow().getDecorView())) {
						System.out.println(text);
					}
				}
			}
		} finally {
			// In finally, so both servers stop even when building a screen throws.
			push.close();
			backend.stop();
		}
	}
}
