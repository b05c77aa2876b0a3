package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The account and member screens: a logged-in seed user, views found by text or hint, toasts. */
public abstract class MemberTestSupport extends AppTestSupport {

	/** Sets what login sets, for the seed user. */
	protected void logIn(String username) throws Exception {
		long uid = user(username).getLong("id");
		JaltenorApp.token = backend.tokenFor(username);
		JaltenorApp.isLogin = true;
		JaltenorApp.get().uid = uid;
		PreferenceUtil.getInstance(app).saveString("TOKEN", JaltenorApp.token);
		PreferenceUtil.getInstance(app).saveLong("APPUID", uid);
	}

	/** A copy of the server's row of the user. */
	protected JSONObject user(String username) throws Exception {
		return new JSONObject(row(username).toString());
	}

	/** Changes the server's row of the user. */
	protected void set(String username, String key, Object value) throws Exception {
		row(username).put(key, value);
	}

	private JSONObject row(String username) throws Exception {
		synchronized (backend) {
			JSONArray users = backend.data().getJSONArray("users");
			for (int i = 0;; i++) {
				if (users.getJSONObject(i).getString("username").equals(username)) {
					return users.getJSONObject(i);
				}
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void fill(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The visible view that shows the text (an input: as its hint), waiting for it. */
	protected static View view(Activity screen, String text) throws Exception {
		return view(screen.getWindow().getDecorView(), text);
	}

	protected static View view(View root, String text) throws Exception {
		View[] found = new View[1];
		waitFor(() -> (found[0] = find(root, text)) != null);
		return found[0];
	}

	/** Clicks the view that shows the text, or the row that holds it. */
	protected static void click(Activity screen, String text) throws Exception {
		click(screen.getWindow().getDecorView(), text);
	}

	protected static void click(View root, String text) throws Exception {
		View view = view(root, text);
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** Waits for this toast; the next call waits for a new one. */
	protected static void toast(String text) throws Exception {
		try {
			waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(view instanceof EditText ? ((EditText) view).getHint()
				: ((TextView) view).getText()))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
