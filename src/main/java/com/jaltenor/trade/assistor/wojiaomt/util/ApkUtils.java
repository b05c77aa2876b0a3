/*
 * Provides static package helpers: the running API level, a search of installed packages by
 * package-name prefix that returns the first match in PackageManager's order, and an ACTION_DELETE
 * intent that opens the system uninstall prompt for a package URI.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

public class ApkUtils {

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 包名以prefix开头的第一个已安装应用；无则返回null
	 */
	public static PackageInfo UninstallPackName(Context context, String prefix) {
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.startsWith(prefix)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 卸载应用，uri形如"package:<name>"
	 */
	public static void Uninstall(Context context, String uri) {
		context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse(uri)));
	}
}
