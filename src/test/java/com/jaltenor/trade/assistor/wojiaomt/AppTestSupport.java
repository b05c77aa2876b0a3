/*
 * Base class for the screen and receiver tests. Each test gets a newly started backend and an app
 * reset to logged out, both before and after it, so no login or cached singleton carries over
 * between tests in the same process. logIn writes the same globals and preferences a login would,
 * taking the user's id from the backend's data. The view helpers search the shown view tree
 * depth-first. Every waiting helper goes through waitFor, which alternates real sleeps for the
 * app's worker threads with advancing the main looper, within a fixed bound.
 */
package com.jaltenor.trade.assistor.wojiaomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.AlipayStandIn;
import com.dorrevik.android.dmcs.Settings;
import com.jaltenor.trade.assistor.wojiaomt.data.db.DataStore;
import com.jaltenor.trade.assistor.wojiaomt.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * Screens run against the stand-in backend, each test with a fresh server and a logged-out app;
 * the helpers log a seed user in and find and work the views, dialogs and toasts as a user would.
 */
public abstract class AppTestSupport {
	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Assigned in startBackend, so the helpers that use it work only inside a test.
	 */
	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		// Resetting before as well as after clears anything left in the process by code that ran
		// without this class's @After.
		reset();
		backend = new BackendServer().start();
	}

	@After
	public void stopBackend() {
		backend.stop();
		reset();
	}

	/** A logged-out app, without the singletons that hold this test's application or its dialogs. */
	private static void reset() {
		// The singletons are cleared through reflection by field name, so renaming one of those
		// fields breaks this at run time, not at compile time.
		JaltenorApp.isLogin = false;
		JaltenorApp.token = null;
		ReflectionHelpers.setStaticField(PreferenceUtil.class, "sInstance", null);
		ReflectionHelpers.setStaticField(DataStore.class, "sInstance", null);
		ReflectionHelpers.setStaticField(NewMsgSettings.class, "sInstance", null);
		ReflectionHelpers.setStaticField(Settings.class, "instance", null);
		DialogHelper.destroy();
		AlipayStandIn.setPaid(false);
	}

	/** Sets what a login sets, for the seed user. */
	protected void logIn(String username) throws Exception {
		// The id is read first: for an unknown name row() throws a JSONException before any global
		// is changed.
		long uid = user(username).getLong("id");
		// The token comes from the running backend so its requests are accepted, and it is stored
		// both in the globals and in the preferences so code reading either one sees the login.
		JaltenorApp.token = backend.tokenFor(username);
		JaltenorApp.isLogin = true;
		JaltenorApp.get().uid = uid;
		PreferenceUtil.getInstance(app).saveString("TOKEN", JaltenorApp.token);
		PreferenceUtil.getInstance(app).saveLong("APPUID", uid);
		PreferenceUtil.getInstance(app).saveString("USERNAME", username);
	}

	/** A copy of the server's row of the user. */
	protected JSONObject user(String username) throws Exception {
		// The round trip through text gives a deep copy, so changing the result leaves the
		// server's data alone; set() is the way to change it.
		return new JSONObject(row(username).toString());
	}

	/** Changes the server's row of the user. */
	protected void set(String username, String key, Object value) throws Exception {
		// Writes into the live row returned by row(), not into a copy.
		row(username).put(key, value);
	}

	private JSONObject row(String username) throws Exception {
		// Holds the backend's monitor during the search, the same lock the tests take around their
		// own reads and writes of backend.data().
		synchronized (backend) {
			JSONArray users = backend.data().getJSONArray("users");
			// There is no end test: the loop ends on a match, or getJSONObject throws once the
			// index passes the last user.
			for (int i = 0;; i++) {
				if (users.getJSONObject(i).getString("username").equals(username)) {
					return users.getJSONObject(i);
				}
			}
		}
	}

	/** Lets the app's threads and the main looper run until the condition holds, 10 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each round, so one that already holds returns at once
		// without idling. The assertion fails on the 201st false check, after 200 rounds, which is
		// about 10 s of sleeps and 20 s of looper clock.
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 200);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The next activity the screen starts, waiting for it. */
	protected static Intent nextStarted(Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the array keeps the one that
		// ended the wait, and a later call moves on to the next start.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A game of the home tabs, as the custom games list saves it. */
	protected static GameListDetialTO game(int id, String title) {
		// Only id and title are set; every other field keeps its default.
		GameListDetialTO game = new GameListDetialTO();
		game.id = id;
		game.title = title;
		return game;
	}

	/** The screen, created and shown. */
	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so the views are laid out
		// and shown when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	protected static void fill(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The shown views of a type under root, in order. */
	protected static <V extends View> List<V> shown(View view, Class<V> type) {
		List<V> into = new ArrayList<V>();
		// isShown() needs this view and all its ancestors to be visible and attached, so a hidden
		// parent hides its whole subtree, and the loop below stops descending there too.
		if (view.isShown() && type.isInstance(view)) {
			into.add(type.cast(view));
		}
		// Pre-order: a parent comes before its children, and children come in index order.
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			into.addAll(shown(((ViewGroup) view).getChildAt(i), type));
		}
		return into;
	}

	/** The first shown view under root that shows the text (an input: as its hint), or null. */
	protected static TextView withText(View root, String text) {
		for (TextView v : shown(root, TextView.class)) {
			// An EditText is matched only by its hint, never by typed text, and the comparison is
			// exact; the first match in tree order wins.
			if (text.equals(String.valueOf(v instanceof EditText ? v.getHint() : v.getText()))) {
				return v;
			}
		}
		return null;
	}

	/** The same, waiting for it. */
	protected static TextView view(Activity screen, String text) throws Exception {
		return view(root(screen), text);
	}

	protected static TextView view(View root, String text) throws Exception {
		TextView[] found = new TextView[1];
		// Retries the search on each waitFor round, so a view that appears after loading is found.
		waitFor(() -> (found[0] = withText(root, text)) != null);
		return found[0];
	}

	/** Clicks the view that shows the text, or the view around it that takes the click; true if a listener ran. */
	protected static boolean click(Activity screen, String text) throws Exception {
		return click(root(screen), text);
	}

	protected static boolean click(View root, String text) throws Exception {
		View view = view(root, text);
		// Climbs from the matched label to the first clickable ancestor, such as the row around
		// it. If none is clickable it stops at the top view, and performClick returns false when
		// that view has no listener.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		return view.performClick();
	}

	/** Waits for this toast; the next call waits for a new one. */
	protected static void toast(String text) throws Exception {
		try {
			// On a time-out, the AssertionError from waitFor is replaced by an assertEquals
			// failure that shows both the expected text and the latest toast's text.
			waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
		// Clearing the recorded toasts makes the next call wait even for a toast with the same
		// text.
		ShadowToast.reset();
	}

	/** The content of the last dialog that shows, waiting for one. */
	protected static View dialog() throws Exception {
		Dialog[] shown = new Dialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// Keeps the last dialog in getShownDialogs' order that is still showing and is not
				// a ProgressDialog, so a loading spinner on top never counts and a dismissed
				// dialog is skipped.
				shown[0] = dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : shown[0];
			}
			return shown[0] != null;
		});
		// The dialog's views are not under the activity's decor view, so its own decor view is
		// returned for the search helpers.
		return shown[0].getWindow().getDecorView();
	}

	/** Types the pay password into the dialog that asks for it and confirms it. */
	protected static void confirmPayPassword(String password) throws Exception {
		View dialog = dialog();
		// Takes the first shown EditText, so the password field must come first among the dialog's
		// inputs.
		shown(dialog, EditText.class).get(0).setText(password);
		click(dialog, "确认");
	}

	/** A content provider that answers queries only, the way the screens read one. */
	public abstract static class QueryProvider extends ContentProvider {
		/**
		 * Returning true marks the provider as created; query() is left abstract for each
		 * subclass.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing is stored: inserts return null, and deletes and updates report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected static void provide(String authority, Class<? extends QueryProvider> provider) {
		// Registering under the authority routes the app's queries for it to this provider for the
		// rest of the test.
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		Robolectric.buildContentProvider(provider).create(info);
	}

	/** The texts of the visible views under the view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Unlike shown(), this skips empty texts and reads what an EditText holds rather than its
		// hint.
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
