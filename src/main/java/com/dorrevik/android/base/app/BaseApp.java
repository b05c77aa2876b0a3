/*
 * Application base that fixes a device id while the base context is attached and lazily builds a
 * JSON client-info header from that id plus values the subclass supplies. Subclasses also provide
 * the caches, parsers, queues and bitmap loader, and the two default cache makers return disk
 * caches in named folders. getHeaderValue reuses the built header until rebuildHeaderValue is
 * called again.
 */
package com.dorrevik.android.base.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorrevik.android.base.DLog;
import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.dorrevik.android.base.data.Cache;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.BasedUriParser;
import com.dorrevik.android.base.data.extra.DbCursorParser;
import com.dorrevik.android.base.data.extra.DiskBasedCache;
import com.dorrevik.android.base.data.extra.JsonParser;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The application base: the device id and the client-info header that requests carry. Nothing
 * here rests on onCreate, which subclasses may not pass on.
 */
public abstract class BaseApp extends Application {

	/** The device id, or ANDROID_ID where it cannot be read; never null once attached. */
	protected String mIMEI;
	/**
	 * Null until the first build; volatile so a value built on one thread is seen by others.
	 */
	private volatile String mHeaderValue;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// The TelephonyManager id is tried first, then ANDROID_ID, then the literal "0"; each step
		// runs only when the one before left null.
		try {
			mIMEI = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// no permission, or a system that hides it
		}
		if (mIMEI == null) {
			mIMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (mIMEI == null) {
			mIMEI = "0";
		}
	}

	protected abstract File getCacheDir(String dir);

	public abstract BitmapLoader getBitmapLoader();

	public abstract RequestQueue getRequestQueue();

	protected abstract List<JsonParser> getJsonParsers();

	protected abstract List<DbCursorParser> getDbCursorParsers();

	protected abstract List<BasedUriParser> getBasedUriParsers();

	protected abstract Cache newInstanceApiCache();

	protected abstract Cache newInstanceBitmapCache();

	protected abstract String getChannelId();

	protected abstract String getKey();

	/** Fields added to the client-info header, or null. */
	protected abstract JSONObject appendHeaderClientInfo();

	protected Cache getDefaultApiCache() {
		// One mebibyte (1024 * 1024 = 1,048,576 bytes) of API responses in the "main" folder; the
		// image cache below gets four times that in "images".
		return new DiskBasedCache(getCacheDir("main"), 1024 * 1024);
	}

	protected Cache getDefaultBitmapCache() {
		return new DiskBasedCache(getCacheDir("images"), 4096 * 1024);
	}

	/** Builds the client-info header again: device id, channel, key, versions and the app's fields. */
	public void rebuildHeaderValue() {
		JSONObject o = new JSONObject();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// A failure anywhere in this chain leaves o with the fields put so far, and that
			// partial object is still stored below.
			o.put("imei", mIMEI).put("channelId", getChannelId()).put("key", getKey())
					.put("versionCode", info.versionCode).put("versionName", info.versionName);
			JSONObject extra = appendHeaderClientInfo();
			if (extra != null) {
				for (Iterator<String> keys = extra.keys(); keys.hasNext();) {
					String key = keys.next();
					// Extra fields are put last, so an extra key such as "channelId" replaces the
					// base value.
					o.put(key, extra.get(key));
				}
			}
		} catch (Exception e) {
			DLog.e("client info incomplete", e);
		}
		mHeaderValue = o.toString();
	}

	/** The client-info header (JSON), built on first use. */
	public String getHeaderValue() {
		if (mHeaderValue == null) {
			rebuildHeaderValue();
		}
		return mHeaderValue;
	}
}
