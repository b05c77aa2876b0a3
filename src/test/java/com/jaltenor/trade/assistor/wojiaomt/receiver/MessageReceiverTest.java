/*
 * Sends push broadcasts with the action and extras the app's receiver reads, then checks the
 * notifications it posts. pushed builds the intent; push clears earlier notifications, sends it,
 * runs the main looper and returns the first notification or null; opens reads the intent inside
 * the notification's PendingIntent. The tests cover the screen each clz opens, the login screen
 * when logged out, pushes for another uid being dropped, and the channel importance that decides
 * whether a notice sounds.
 */
package com.jaltenor.trade.assistor.wojiaomt.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.constant.NoticeKey;
import com.jaltenor.trade.assistor.wojiaomt.ui.IMActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.LoginActivity2;
import com.jaltenor.trade.assistor.wojiaomt.ui.MessageListActivity;
import com.jaltenor.trade.assistor.wojiaomt.ui.WebviewActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pushed message, as the push client broadcasts it, shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest extends AppTestSupport {

	/** A push for the user as DataMessageManager broadcasts it; the app data come in key, value pairs. */
	private Intent pushed(String appUid, String... data) {
		// Targets the app's package so the broadcast reaches its receiver. appUid must match the
		// logged-in user, and title and body become the notification's title and text.
		Intent intent = new Intent("com.dorrevik.android.dmcs.intent.action.MCS_MESSAGE").setPackage(app.getPackageName())
				.putExtra("deviceId", "dev1").putExtra("packageName", app.getPackageName()).putExtra("appUid", appUid)
				.putExtra("title", "新消息").putExtra("body", "您有一条新消息");
		// data alternates keys and values, so it must hold an even number of entries; an odd count
		// reads past the end.
		for (int i = 0; i < data.length; i += 2) {
			intent.putExtra(data[i], data[i + 1]);
		}
		return intent;
	}

	private Notification push(String appUid, String... data) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll first, so the first notification returned is the one this push posted.
		nm.cancelAll();
		app.sendBroadcast(pushed(appUid, data));
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// null means the receiver posted nothing, which is how a dropped push shows.
		return all.isEmpty() ? null : all.get(0);
	}

	private static Intent opens(Notification n) {
		// The saved intent is the one the notification's PendingIntent would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void aMessagePushOpensTheInbox() throws Exception {
		logIn("demo");
		Notification n = push("1001", "clz", "message");
		assertEquals("新消息", shadowOf(n).getContentTitle());
		assertEquals("您有一条新消息", shadowOf(n).getContentText());
		assertEquals(MessageListActivity.class.getName(), opens(n).getComponent().getClassName());
		assertTrue(opens(n).getBooleanExtra("fromNotification", false));
		// Two more pushes of the same kind add two notifications instead of replacing the first,
		// three in all.
		app.sendBroadcast(pushed("1001", "clz", "message"));
		app.sendBroadcast(pushed("1001", "clz", "message"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void eachKindOfPushOpensItsScreen() throws Exception {
		// Logged out, a message push opens the login screen, and an extra tells that screen to go
		// on to the message list.
		assertEquals(LoginActivity2.class.getName(), opens(push("1001", "clz", "message")).getComponent().getClassName());
		assertEquals("MESSAGE_LIST_ACTIVITY", opens(push("1001", "clz", "message")).getStringExtra("KEY_INTENT_WHICH_ACTIVITY"));
		logIn("demo");
		// The push's sessionKey reaches the chat screen as KEY_SESSIONKEY.
		Intent im = opens(push("1001", "clz", "im", "sessionKey", "s1"));
		assertEquals(IMActivity.class.getName(), im.getComponent().getClassName());
		assertEquals("s1", im.getStringExtra("KEY_SESSIONKEY"));
		assertEquals(WebviewActivity.class.getName(), opens(push("1001", "clz", "webview", "url", "http://127.0.0.1/a")).getComponent().getClassName());
		// An upgrade push is checked only through what it saves: its versionCode and isForceUpdate
		// strings are stored as ints.
		push("1001", "clz", "upgrade", "versionCode", "3", "versionName", "3.0", "upgradeUrl", "http://127.0.0.1/a.apk", "info", "新版",
				"isForceUpdate", "1");
		assertEquals(3, PreferenceUtil.getInstance(app).getInt("UPGRADE_CODE", -1));
		assertEquals(1, PreferenceUtil.getInstance(app).getInt("UPGRADE_FORCE", -1));
	}

	@Test
	public void aPushForAnotherUserIsDropped() throws Exception {
		logIn("demo");
		// 1002 is not the id logIn set for demo, which the pushes for 1001 above match, so nothing
		// is posted.
		assertEquals(null, push("1002", "clz", "message"));
	}

	/** How loud a pushed message's notice is. */
	private int importance() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each call sends a fresh push, so the importance reflects the preferences as they are at
		// that moment.
		return nm.getNotificationChannel(push("1001", "clz", "message").getChannelId()).getImportance();
	}

	@Test
	public void theNoticeSoundsOnlyWithTheAlertOnAndOutsideQuietHours() throws Exception {
		Calendar now = Calendar.getInstance();
		// The minute of the day, 0 to 1439, used to place the quiet hours relative to now.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		// Quiet hours start 2 minutes and end 3 minutes from now, so now lies outside them. Modulo
		// 1440 wraps past midnight: at minute 1438 the start is 0 and the end is 1.
		prefs.saveInt("SILINCE_STARTTIME", (minute + 2) % 1440);
		prefs.saveInt("SILINCE_ENDTIME", (minute + 3) % 1440);
		logIn("demo");
		assertEquals(NotificationManager.IMPORTANCE_LOW, importance()); // 新消息提醒 off: shown silently
		prefs.saveBoolean(NoticeKey.FOLLOW_SYSTEM_NOTICE.name(), true);
		assertEquals(NotificationManager.IMPORTANCE_DEFAULT, importance());
		// (minute + 1439) % 1440 is one minute ago, wrapping at midnight, so now falls inside the
		// window that ends 3 minutes ahead, and the notice is low again.
		prefs.saveInt("SILINCE_STARTTIME", (minute + 1439) % 1440);
		assertEquals(NotificationManager.IMPORTANCE_LOW, importance());
	}
}
