/*
 * Opens the upgrade link that Utils.saveUpgradeInfo stored; with no saved link it does nothing.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands the saved upgrade URL ("UPGRADE_URL") to the system with ACTION_VIEW; the system downloads
 * the APK.
 */
public class UpgradeManager {

	private static final UpgradeManager sInstance = new UpgradeManager();

	public static UpgradeManager getInstance() {
		return sInstance;
	}

	public void downAPK(Context context) {
		String url = PreferenceUtil.getInstance(context).getString("UPGRADE_URL", "");
		if (TextUtils.isNotEmpty(url)) {
			// FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start
			// it.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
