package com.jaltenor.trade.assistor.wojiaomt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.android.dmcs.Settings;
import com.jaltenor.trade.assistor.wojiaomt.data.db.DataStore;
import com.jaltenor.trade.assistor.wojiaomt.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Screens run against the stand-in backend, each test with a fresh server and a logged-out app. */
public abstract class AppTestSupport {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		reset();
		backend = new BackendServer().start();
	}

	@After
	public void stopBackend() {
		backend.stop();
		reset();
	}

	/** A logged-out app, without the singletons that hold this test's application. */
	private static void reset() {
		JaltenorApp.isLogin = false;
		JaltenorApp.token = null;
		ReflectionHelpers.setStaticField(PreferenceUtil.class, "sInstance", null);
		ReflectionHelpers.setStaticField(DataStore.class, "sInstance", null);
		ReflectionHelpers.setStaticField(NewMsgSettings.class, "sInstance", null);
		ReflectionHelpers.setStaticField(Settings.class, "instance", null);
	}

	/** Lets the app's threads and the main looper run until the condition holds, 10 s at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 200);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The next activity the screen starts, waiting for it. */
	protected static Intent nextStarted(Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The texts of the visible views under the view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view.isShown() && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
