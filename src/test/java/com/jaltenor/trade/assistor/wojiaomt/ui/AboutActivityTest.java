/*
 * Walks from the settings screen to the about screen by clicking its row and building the activity
 * from the intent settings started. It then checks the visible texts for the title, the app name
 * from resources and the version line. Pressing back must start the settings screen.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** #34: about, reached from the settings. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends AppTestSupport {

	@Test
	public void showsTheAppAndItsVersion() throws Exception {
		Activity settings = start(SettingActivity.class, null);
		settings.findViewById(R.id.setting_linearlayout_bottombox_about).performClick();
		Activity about = start(AboutActivity.class, nextStarted(settings));
		List<String> texts = texts(about.getWindow().getDecorView());
		// texts.toString() is the failure message, so a miss prints every visible text.
		assertTrue(texts.toString(), texts.contains("关于我们") && texts.contains(app.getString(R.string.app_name)) && texts.contains("版本：1.0"));
		about.onBackPressed();
		assertEquals(SettingActivity.class.getName(), nextStarted(about).getComponent().getClassName());
	}
}
