/*
 * On each power-connected broadcast, reads the stored last charge time and, if more than six hours
 * have passed, saves the current time and calls Utils.saveUpgradeInfo with null, so that call
 * happens at most once per cycle.
 */
package com.jaltenor.trade.assistor.wojiaomt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.util.PreferenceUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.Utils;

public class ChargeReceiver extends BroadcastReceiver {
	private static final String PREFERENCE_KEY_LAST_CHARGE_TIME = "PREFERENCE_KEY_LAST_CHARGE_TIME";
	/**
	 * 6 * 60 * 60 * 1000 = 21,600,000 ms.
	 */
	private static final long SCAN_CYCLE = 6 * 60 * 60 * 1000L;
	
	private static Long lastChargeTime = Long.valueOf(-1);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
			lastChargeTime = PreferenceUtil.getInstance(context).getLong(PREFERENCE_KEY_LAST_CHARGE_TIME, 0L);
			
			long now = System.currentTimeMillis();
			synchronized (lastChargeTime) {
				// When no time has been stored yet, it reads as 0, so the first charge always
				// passes.
				if ((now - lastChargeTime) > SCAN_CYCLE){
					PreferenceUtil.getInstance(context).saveLong(PREFERENCE_KEY_LAST_CHARGE_TIME, now);
					Utils.saveUpgradeInfo(null);
				}
			}
			
		}
	}
}
