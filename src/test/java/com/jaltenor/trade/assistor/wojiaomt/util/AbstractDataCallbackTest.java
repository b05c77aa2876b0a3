/*
 * Simulates a session the backend no longer accepts. It plants an expired token and uid 1001 in
 * both JaltenorApp and preferences, then taps recharge on the home screen so that a request
 * carries that token. The app must show the session toast, start HomeActivity again, send the
 * checkout service intent and clear the login state.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J28: a session that the server no longer knows (401) logs the app out and goes home. */
@RunWith(RobolectricTestRunner.class)
public class AbstractDataCallbackTest extends AppTestSupport {

	@Test
	public void anInvalidSessionLogsOut() throws Exception {
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		JaltenorApp.isLogin = true;
		JaltenorApp.token = "expired";
		JaltenorApp.get().uid = 1001;
		prefs.saveString("TOKEN", "expired");
		prefs.saveLong("APPUID", 1001);
		Activity home = start(HomeActivity.class, null);
		home.findViewById(R.id.home_view_bottom_prepaid_recharge).performClick();
		toast("您的当前会话已失效，请重新登录");

		assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Intent checkout = shadowOf(app).getNextStartedService();
		assertEquals("com.dorrevik.android.dmcs.intent.action.MCS_CHECKOUT", checkout.getAction());
		assertFalse(JaltenorApp.isLogin);
		assertNull(JaltenorApp.token);
		// Unlike the settings logout, which saves an empty token, this path leaves TOKEN absent,
		// so the null default comes back. APPUID is still reset to -1.
		assertNull(prefs.getString("TOKEN", null));
		assertEquals(-1, prefs.getLong("APPUID", 0));
	}
}
