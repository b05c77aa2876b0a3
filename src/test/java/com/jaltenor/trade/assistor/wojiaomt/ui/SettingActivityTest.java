package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.android.dmcs.dmservice.service.DmcsService;
import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J33: logging out from the settings screen, after a confirmation. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestSupport {

	/** The view under root that shows the text. */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void logsOutAfterTheConfirmation() throws Exception {
		String token = backend.tokenFor("demo");
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		JaltenorApp.isLogin = true;
		JaltenorApp.token = token;
		JaltenorApp.get().uid = 1001;
		prefs.saveString("TOKEN", token);
		prefs.saveLong("APPUID", 1001);
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), "确认").performClick();

		Intent checkout = shadowOf(app).getNextStartedService();
		assertEquals("com.dorrevik.android.dmcs.intent.action.MCS_CHECKOUT", checkout.getAction());
		assertEquals(DmcsService.class.getName(), checkout.getComponent().getClassName());
		assertEquals("1001", checkout.getStringExtra("appUid"));
		assertEquals(LoginActivity2.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertFalse(JaltenorApp.isLogin);
		assertNull(JaltenorApp.token);
		assertEquals("", prefs.getString("TOKEN", null));
		assertEquals(-1, prefs.getLong("APPUID", 0));
		assertFalse(dialog.isShowing());
	}
}
