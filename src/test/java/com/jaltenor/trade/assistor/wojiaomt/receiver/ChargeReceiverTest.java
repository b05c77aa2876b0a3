package com.jaltenor.trade.assistor.wojiaomt.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.AppTestSupport;
import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** Plugging the charger in refreshes the upgrade info, at most once in 6 hours. */
@RunWith(RobolectricTestRunner.class)
public class ChargeReceiverTest extends AppTestSupport {

	private void offerAndCharge(int versionCode) throws Exception {
		synchronized (backend) {
			backend.data().getJSONObject("upgrade").put("versionCode", versionCode);
		}
		// As Android 8 and later deliver it: to the receivers registered at run time only.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(Intent.ACTION_POWER_CONNECTED)) {
				w.broadcastReceiver.onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
			}
		}
	}

	@Test
	public void refreshesTheUpgradeInfoOnceInSixHours() throws Exception {
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		offerAndCharge(2);
		waitFor(() -> prefs.getInt("UPGRADE_CODE", -1) == 2);
		long charged = prefs.getLong("PREFERENCE_KEY_LAST_CHARGE_TIME", 0);
		offerAndCharge(3);
		assertEquals(charged, prefs.getLong("PREFERENCE_KEY_LAST_CHARGE_TIME", 0));
		prefs.saveLong("PREFERENCE_KEY_LAST_CHARGE_TIME", System.currentTimeMillis() - 6 * 3600 * 1000L - 1000);
		offerAndCharge(4);
		waitFor(() -> prefs.getInt("UPGRADE_CODE", -1) == 4);
	}
}
