/*
 * App-wide helpers for fetching and storing upgrade info, opening links with the login token
 * added, and reading the active network. All of them reach the app through JaltenorApp.get(), and
 * the links open from the application context, so each start needs FLAG_ACTIVITY_NEW_TASK, which
 * start adds.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.UpgradeTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.WebviewActivity;

public class Utils {

	/**
	 * Loads and saves the upgrade info (keys of MessageReceiver.setUpgradeInfo), then runs r, if
	 * any, on the main thread. A failed request leaves the saved info and skips r.
	 */
	public static void saveUpgradeInfo(final Runnable r) {
		final JaltenorApp app = JaltenorApp.get();
		final DetailModel<UpgradeTO> model = new DetailModel<UpgradeTO>(app.getRequestQueue(),
				UriHelper.getUpgradeUri(), app.getApiContext());
		model.addChangedListener(new ChangedListener() {
			public void onChanged() {
				UpgradeTO to = model.getData();
				if (to != null) {
					PreferenceUtil pu = PreferenceUtil.getInstance(app.getContext());
					// A version from the server that differs from the installed one clears
					// UPGRADE_IGNORE, so skipping one version does not hide the next.
					if (to.versionCode != app.getApiContext().getVersionCode()) {
						pu.saveBoolean("UPGRADE_IGNORE", false);
					}
					pu.saveInt("UPGRADE_CODE", to.versionCode);
					pu.saveString("UPGRADE_NAME", to.versionName);
					pu.saveString("UPGRADE_INFO", to.info);
					String url = to.upgradeUrl;
					if (url != null && url.trim().length() > 0) {
						url += (url.indexOf("?") > 0 ? "&" : "?") + "d=" + app.getImei();
					}
					pu.saveString("UPGRADE_URL", url);
					pu.saveInt("UPGRADE_FORCE", to.isForceUpgrade);
				}
				// r also runs when the model produced no data.
				if (r != null) {
					r.run();
				}
			}

			public void onError(Throwable error) {
				error.printStackTrace();
			}
		});
		// The listener is added before the load starts, so the result cannot arrive unheard.
		model.startLoad();
	}

	/**
	 * 用系统浏览器打开url，登录时附带token
	 */
	public static void startBrowserWithLoginInfo(String url) {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(withLoginInfo(url))));
	}

	/**
	 * 在WebviewActivity中打开url，登录时附带token
	 */
	public static void startBrowserWithLoginInfo(String url, String title) {
		start(new Intent(JaltenorApp.get(), WebviewActivity.class).putExtra("url", withLoginInfo(url))
				.putExtra("title", title));
	}

	private static String withLoginInfo(String url) {
		// Logged out, no token, or a null URL: the URL goes back unchanged.
		if (!JaltenorApp.isLogin || JaltenorApp.token == null || url == null) {
			return url;
		}
		// appendQueryParameter encodes the token and picks ? or & itself.
		return Uri.parse(url).buildUpon().appendQueryParameter("token", JaltenorApp.token).toString();
	}

	private static void start(Intent intent) {
		JaltenorApp.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static boolean isWifi() {
		NetworkInfo info = activeNetwork(JaltenorApp.get());
		// The NetworkInfo is null when there is no active network, which counts as neither Wi-Fi
		// nor connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
}
