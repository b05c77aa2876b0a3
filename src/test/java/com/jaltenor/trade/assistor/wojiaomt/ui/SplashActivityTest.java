/*
 * Covers a cold start through SplashActivity. launch() resolves the launcher activity from the
 * manifest, starts SplashActivity with that intent, and returns what the splash starts next. The
 * first test checks that, without saved credentials, the splash goes to HomeActivity with
 * needCheckWifi. It also checks that the splash saved the backend's custom games for this package,
 * in the backend's game order. The second test stores a username, an encoded password and an
 * auto-login time, then checks that the splash logs in, saves the token and uid, and checks in
 * with DmcsService.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.receiver.MessageReceiver;
import com.jaltenor.trade.assistor.wojiaomt.util.GameUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the start, as the launcher does it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

	private Intent launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The class name is taken from the first activity the package manager resolves for the
		// launcher intent, so the test follows what the manifest declares.
		intent.setClassName(app, app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
		return nextStarted(start(SplashActivity.class, intent));
	}

	@Test
	public void handsOverToHomeHavingSavedTheCustomGames() throws Exception {
		Intent home = launch();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("needCheckWifi", false));
		List<String> saved = new ArrayList<String>(), served = new ArrayList<String>();
		for (GameListDetialTO game : GameUtil.readHistory(app)) {
			saved.add(game.title);
		}
		JSONArray ids = backend.data().getJSONObject("customGames").getJSONArray(app.getPackageName());
		JSONArray games = backend.data().getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			// Word boundaries around the id stop a short id from matching inside a longer one. For
			// example, id 1 does not match the text "[11]", while id 5 matches "[2,5]".
			if (ids.toString().matches(".*\\b" + games.getJSONObject(i).getInt("id") + "\\b.*")) {
				served.add(games.getJSONObject(i).getString("title"));
			}
		}
		// Comparing the lists, not sets, also checks that the saved history keeps the backend's
		// order.
		assertEquals(served, saved);
		assertTrue(!JaltenorApp.isLogin);
	}

	@Test
	public void logsInWithTheSavedUserAndPassword() throws Exception {
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		prefs.saveString("USERNAME", "demo");
		// The password key is the username followed by _PASSWORD, and the value is stored through
		// TextUtils.encode.
		prefs.saveString("demo_PASSWORD", TextUtils.encode("123456"));
		prefs.saveLong("AUTO_LOGIN_TIME", System.currentTimeMillis());
		launch();
		waitFor(() -> JaltenorApp.isLogin);
		// The token in memory must equal the one saved in preferences and must not be empty.
		assertEquals(prefs.getString("TOKEN", ""), JaltenorApp.token);
		assertTrue(JaltenorApp.token.length() > 0);
		assertEquals(1001, prefs.getLong("APPUID", -1));
		Intent checkin = shadowOf(app).getNextStartedService();
		assertEquals("com.dorrevik.android.dmcs.intent.action.MCS_CHECKIN", checkin.getAction());
		assertEquals("1001", checkin.getStringExtra("appUid"));
		PendingIntent sender = checkin.getParcelableExtra("app");
		// The check-in passes a PendingIntent whose saved intent targets MessageReceiver in this
		// app.
		assertEquals(new ComponentName(app, MessageReceiver.class), shadowOf(sender).getSavedIntent().getComponent());
	}
}
