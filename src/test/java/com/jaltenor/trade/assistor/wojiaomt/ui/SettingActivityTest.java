/*
 * Exercises the settings screen: the upgrade check against the backend's upgrade record, quiet
 * hours stored through PreferenceUtil, feedback sent to the backend, and logout after a
 * confirmation dialog. The quiet-hours tests depend on order, since the notice switch must be on
 * before a tap on the time row stores anything. Logout is checked three ways: by the checkout
 * service intent it sends, by the login screen it opens, and by the cleared token and uid in both
 * JaltenorApp and preferences.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dorrevik.android.dmcs.dmservice.service.DmcsService;
import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.constant.NoticeKey;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** #33: settings, the update check, the feedback and logging out after a confirmation. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestSupport {

	private Activity settings() {
		return start(SettingActivity.class, null);
	}

	@Test
	public void checksForANewerVersion() throws Exception {
		Activity settings = settings();
		settings.findViewById(R.id.setting_linearlayout_bottombox_upgrade).performClick();
		// With the backend's versionCode unchanged the app is current. Raising it to 2 below makes
		// the same tap offer an upgrade.
		toast("已是最新版本");

		synchronized (backend) {
			backend.data().getJSONObject("upgrade").put("versionCode", 2);
		}
		settings.findViewById(R.id.setting_linearlayout_bottombox_upgrade).performClick();
		// The dialog appears only after the backend answers, so the test waits until it is
		// showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(click(dialog.getWindow().getDecorView(), "暂不更新"));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void quietHoursAreSetOnlyWithTheNoticeOn() throws Exception {
		Activity settings = settings();
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		settings.findViewById(R.id.setting_linearlayout_topbox_time).performClick();
		// With the notice still off, the tap stores nothing and the default -1 comes back.
		assertEquals(-1, prefs.getInt("SILINCE_STARTTIME", -1));
		settings.findViewById(R.id.setting_linearlayout_topbox_Info_OpenOrClose).performClick();
		assertTrue(prefs.getBoolean(NoticeKey.FOLLOW_SYSTEM_NOTICE.name(), false));
		settings.findViewById(R.id.setting_linearlayout_topbox_time).performClick();
		// Once the notice is on, the tap stores a window from 23:00 to 08:00 in minutes after
		// midnight: 23 * 60 = 1380 and 8 * 60 = 480.
		assertEquals(23 * 60, prefs.getInt("SILINCE_STARTTIME", -1));
		assertEquals(8 * 60, prefs.getInt("SILINCE_ENDTIME", -1));
	}

	@Test
	public void aSecondTapTurnsTheQuietHoursOff() throws Exception {
		Activity settings = settings();
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		settings.findViewById(R.id.setting_linearlayout_topbox_Info_OpenOrClose).performClick();
		settings.findViewById(R.id.setting_linearlayout_topbox_time).performClick();
		settings.findViewById(R.id.setting_linearlayout_topbox_time).performClick();
		// start and end the same: no minute of the day is quiet
		assertEquals(prefs.getInt("SILINCE_STARTTIME", -1), prefs.getInt("SILINCE_ENDTIME", -1));
	}

	@Test
	public void sendsFeedbackThatTheServerRecords() throws Exception {
		logIn("demo");
		Activity settings = settings();
		settings.findViewById(R.id.setting_linearlayout_feedback).performClick();
		Activity feedback = start(FeedBackActivity.class, nextStarted(settings));
		feedback.findViewById(R.id.btFeedBackSubmit).performClick();
		// The empty form is refused on the screen, and the backend's feedbacks stay empty.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.etFeedBack)).setText("希望增加更多游戏");
		feedback.findViewById(R.id.btFeedBackSubmit).performClick();
		toast("感谢您的反馈");
		synchronized (backend) {
			// The row just sent is read at index 0, so the seeded data must hold no feedback
			// before this test.
			JSONObject row = backend.data().getJSONArray("feedbacks").getJSONObject(0);
			// 1001 is the uid of the demo user logged in above.
			assertEquals(1001, row.getInt("userId"));
			assertEquals("希望增加更多游戏", row.getString("content"));
		}
		// After a successful submit, the feedback screen goes back to settings.
		Intent back = nextStarted(feedback);
		assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void logsOutAfterTheConfirmation() throws Exception {
		logIn("demo");
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		Activity setting = start(SettingActivity.class, null);
		setting.findViewById(R.id.setting_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(click(dialog.getWindow().getDecorView(), "确认"));

		Intent checkout = shadowOf(app).getNextStartedService();
		assertEquals("com.dorrevik.android.dmcs.intent.action.MCS_CHECKOUT", checkout.getAction());
		assertEquals(DmcsService.class.getName(), checkout.getComponent().getClassName());
		// The uid travels to the service as the string "1001", not as a number.
		assertEquals("1001", checkout.getStringExtra("appUid"));
		assertEquals(LoginActivity2.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertFalse(JaltenorApp.isLogin);
		assertNull(JaltenorApp.token);
		// The defaults passed here are null and 0. Getting "" and -1 instead proves that logout
		// rewrote both keys rather than removing them.
		assertEquals("", prefs.getString("TOKEN", null));
		assertEquals(-1, prefs.getLong("APPUID", 0));
		assertFalse(dialog.isShowing());
	}
}
