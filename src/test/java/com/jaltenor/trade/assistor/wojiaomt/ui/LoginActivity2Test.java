/*
 * Drives the login screen that takes a user name and password. login fills the two fields and taps
 * confirm, optionally with an intent naming a screen to go to afterwards. A success starts the
 * home screen and sets the app-wide login flag and token. It also stores the token, uid 1001 and
 * user name in preferences. Failures are counted per user under preference keys prefixed with the
 * name, which the lockout test sets directly.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J3: logging in with the user name and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivity2Test extends AppTestSupport {

	private Activity login(String name, String password) {
		return login(new Intent(), name, password);
	}

	private Activity login(Intent intent, String name, String password) {
		Activity login = start(LoginActivity2.class, intent);
		((EditText) login.findViewById(R.id.etInput)).setText(name);
		((EditText) login.findViewById(R.id.etLoginPwInput)).setText(password);
		login.findViewById(R.id.login_confirm).performClick();
		return login;
	}

	@Test
	public void logsInAndGoesHome() throws Exception {
		Activity login = login("demo", "123456");
		assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		assertTrue(JaltenorApp.isLogin);
		assertEquals(prefs.getString("TOKEN", ""), JaltenorApp.token);
		assertTrue(JaltenorApp.token.length() > 0);
		assertEquals(1001, prefs.getLong("APPUID", -1));
		assertEquals("demo", prefs.getString("USERNAME", ""));
	}

	@Test
	public void refusesAWrongPasswordWithTheServersMessage() throws Exception {
		login("demo", "wrong");
		// The login screen first shows a progress toast, so the test waits for a newer toast
		// before reading the server's message.
		waitFor(() -> !ShadowToast.getTextOfLatestToast().startsWith("登录中"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(JaltenorApp.isLogin);
	}

	@Test
	public void locksOutAfterThreeWrongPasswordsWithinFiveMinutes() throws Exception {
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		// One failure a minute ago plus the two below makes three within five minutes, so even the
		// right password is then refused.
		prefs.saveInt("demo_COUNT_LOGIN_FAIL", 1);
		prefs.saveLong("demo_LAST_LOGIN_TIME", System.currentTimeMillis() - 60000); // a failure a minute ago
		for (int i = 0; i < 2; i++) {
			login("demo", "wrong");
			toast("用户名或密码错误");
		}
		Activity login = login("demo", "123456");
		assertEquals("密码错误次数过多，请5分钟后再试", ShadowToast.getTextOfLatestToast().trim());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Moving the last failure to 300001 ms ago, one millisecond past five minutes, lifts the
		// lockout, and the right password reaches home.
		prefs.saveLong("demo_LAST_LOGIN_TIME", System.currentTimeMillis() - 300001);
		assertEquals(HomeActivity.class.getName(), nextStarted(login("demo", "123456")).getComponent().getClassName());
	}

	@Test
	public void redirectsToTheSaleScreenAlone() throws Exception {
		// KEY_INTENT_WHICH_ACTIVITY names the sale screen. The game extras must reach it
		// unchanged, and the login screen finishes after starting only that one screen.
		Intent intent = new Intent().putExtra("KEY_INTENT_WHICH_ACTIVITY", "TRADING_OPTIONS_ACTVITY").putExtra("gameId", "1")
				.putExtra("gameName", "仙剑奇缘");
		Activity login = login(intent, "demo", "123456");
		Intent next = nextStarted(login);
		assertEquals(TradingOptionsActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("仙剑奇缘", next.getStringExtra("gameName"));
		assertNull(shadowOf(login).getNextStartedActivity()); // no intent without a target
		assertTrue(login.isFinishing());
	}

	@Test
	public void keepsThePasswordUnsavedWhenTheBoxWasLeftUnchecked() throws Exception {
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		prefs.saveString("USERNAME", "demo");
		// With the user name saved and the save box for demo unchecked, a successful login must
		// leave the flag false and store no password.
		prefs.saveBoolean("demo_IS_SAVE_PWD", false);
		nextStarted(login("demo", "123456"));
		assertFalse(prefs.getBoolean("demo_IS_SAVE_PWD", true));
		assertEquals("", prefs.getString("demo_PASSWORD", ""));
	}

	@Test
	public void asksForBothFields() throws Exception {
		login("demo", "");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast().trim());
	}
}
