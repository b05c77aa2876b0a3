/*
 * Tests behaviour that every BaseActivity shares: the bottom bar's unread badges, releasing
 * receivers and the app's activity list on destroy, the foreground check, and the upgrade prompt
 * on the first screen a process opens. firstScreenWithUpgrade seeds the backend with version 2 and
 * lets Utils.saveUpgradeInfo store it. It also sets JaltenorApp.isFirstCreatActivity so that the
 * started screen acts as the first one. JaltenorApp holds static state and a new-message check, so
 * restore() resets isDoubleExit and stops the check after each test.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.ui.AboutActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.ForceUpgradeActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.HomeActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.LoginActivity2;
import com.jaltenor.trade.assistor.wojiaomt.ui.widget.UpgradeDialog;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.Utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The bottom bar's unread badges, #35 the upgrade prompt on the first screen, the app-wide exit, and a closed screen let go. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends AppTestSupport {

	@After
	public void restore() {
		JaltenorApp.isDoubleExit = false;
		JaltenorApp.get().stopCheckNewMsg();
	}

	/** The server offers version 2, and once the app has saved it the process opens its first screen. */
	private Activity firstScreenWithUpgrade(int force, Class<? extends Activity> screen, Intent intent) throws Exception {
		synchronized (backend) {
			backend.data().getJSONObject("upgrade").put("versionCode", 2).put("info", "新版本").put("isForceUpgrade", force);
		}
		Utils.saveUpgradeInfo(null);
		// The screen must not start before UPGRADE_CODE reads 2, or it would find no stored
		// upgrade.
		waitFor(() -> PreferenceUtil.getInstance(app).getInt("UPGRADE_CODE", -1) == 2);
		// The flag is set just before the start, so only this screen counts as the first.
		JaltenorApp.isFirstCreatActivity = true;
		return start(screen, intent);
	}

	@Test
	public void theBottomBarShowsTheUnreadCounts() throws Exception {
		logIn("demo");
		synchronized (backend) {
			backend.data().getJSONArray("sessions").put(new JSONObject().put("userId", 1001).put("sessionKey", "s1").put("unreadCnt", 4));
		}
		BaseActivity screen = start(AboutActivity.class, null);
		JaltenorApp.get().startCheckNewMsg();
		TextView messages = screen.getBottomNavigationBar().mMessageBadge, im = screen.getBottomNavigationBar().mIMBadge;
		// The badges fill only after the message check started above has reported, so the test
		// waits until both are shown.
		waitFor(() -> messages.isShown() && im.isShown());
		assertEquals("2", messages.getText().toString());
		// The IM badge shows the 4 unread of the session added above, and the message badge shows
		// the 2 from the backend's seed data.
		assertEquals("4", im.getText().toString());
	}

	@Test
	public void aClosedScreenIsLetGoByTheApp() throws Exception {
		logIn("demo");
		ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
		BaseActivity screen = controller.get();
		// Driving the lifecycle all the way to destroy is what must release the screen.
		controller.pause().resume().pause().stop().destroy();
		Map<?, ?> receivers = ReflectionHelpers.getField(JaltenorApp.get().getBroadcastManager(), "mReceivers");
		// The broadcast manager's mReceivers map is read by reflection, and neither of the
		// screen's receivers may remain a key in it.
		assertFalse(receivers.containsKey(screen.exitReceiver) || receivers.containsKey(screen.networkStateReceiver));
		assertFalse(((List<?>) ReflectionHelpers.getField(JaltenorApp.get(), "activityList")).contains(screen));
		// A count of 7 posted after destroy must not reach the destroyed screen's badge. Idling
		// the main looper first delivers anything already queued.
		JaltenorApp.get().getNewMsgSettings().putMsgNewCnt(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("7", screen.getBottomNavigationBar().mMessageBadge.getText().toString());
	}

	@Test
	public void theAppIsInTheForegroundWhileItsScreenIsOnTop() throws Exception {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = start(AboutActivity.class, null).getComponentName();
		// The shadow ActivityManager reports one task whose top activity is this app's screen.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		assertTrue(JaltenorApp.get().isNotBackgroundRunning());
	}

	@Test
	public void aForcedUpgradeLeavesNoWayButUpgradingOrLeaving() throws Exception {
		Activity home = firstScreenWithUpgrade(1, HomeActivity.class, null);
		Intent next = nextStarted(home);
		assertEquals(ForceUpgradeActivity.class.getName(), next.getComponent().getClassName());
		BaseActivity force = start(ForceUpgradeActivity.class, next);
		// The forced-upgrade screen hides the bottom bar, so no other screen can be reached from
		// it.
		assertTrue(!force.getBottomNavigationBar().isShown());
		force.onBackPressed();
		// Back on the forced screen finishes both it and the home screen beneath it.
		waitFor(() -> home.isFinishing() && force.isFinishing());
	}

	@Test
	public void anOptionalUpgradeAsksInADialogEvenOnAScreenOpenedFromANotice() throws Exception {
		// fromNotification set to true shows that a screen opened from a notice still gets the
		// prompt.
		Activity login = firstScreenWithUpgrade(0, LoginActivity2.class, new Intent().putExtra("fromNotification", true));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof UpgradeDialog);
		assertTrue(click(dialog.getWindow().getDecorView(), "立即更新"));
		assertTrue(!dialog.isShowing());
		Intent download = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The data string is also the assertion message, so a failure shows the URL that was
		// opened.
		assertTrue(download.getDataString(), download.getDataString().contains("apk/latest.apk"));
	}
}
