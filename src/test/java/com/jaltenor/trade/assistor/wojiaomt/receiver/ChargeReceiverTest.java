/*
 * Checks the refresh limit on the charger broadcast. offerAndCharge changes the version the
 * backend offers, sends ACTION_POWER_CONNECTED and runs the main looper so the receiver handles
 * it. The saved upgrade code and the last-charge time in preferences show whether a refresh ran.
 */
package com.jaltenor.trade.assistor.wojiaomt.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plugging the charger in refreshes the upgrade info, at most once in 6 hours. */
@RunWith(RobolectricTestRunner.class)
public class ChargeReceiverTest extends AppTestSupport {

	private void offerAndCharge(int versionCode) throws Exception {
		synchronized (backend) {
			// Changed under the backend's lock, the same one row() in AppTestSupport takes.
			backend.data().getJSONObject("upgrade").put("versionCode", versionCode);
		}
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refreshesTheUpgradeInfoOnceInSixHours() throws Exception {
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		offerAndCharge(2);
		waitFor(() -> prefs.getInt("UPGRADE_CODE", -1) == 2);
		// This is the time saved by the first refresh; a second charge straight away must leave it
		// unchanged.
		long charged = prefs.getLong("PREFERENCE_KEY_LAST_CHARGE_TIME", 0);
		offerAndCharge(3);
		assertEquals(charged, prefs.getLong("PREFERENCE_KEY_LAST_CHARGE_TIME", 0));
		// Moves the saved time to 6 hours and 1 s ago (21,600,000 ms plus 1,000), just past the
		// limit, so the next charge refreshes again and picks up 4.
		prefs.saveLong("PREFERENCE_KEY_LAST_CHARGE_TIME", System.currentTimeMillis() - 6 * 3600 * 1000L - 1000);
		offerAndCharge(4);
		waitFor(() -> prefs.getInt("UPGRADE_CODE", -1) == 4);
	}
}
