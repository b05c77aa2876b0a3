/*
 * One process-wide instance wraps the private "jaltenor" preferences file; every getter and save
 * method goes straight to that file, with no cache of its own.
 */
package com.jaltenor.trade.assistor.wojiaomt.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one SharedPreferences file. */
public class PreferenceUtil {

	private static PreferenceUtil sInstance;

	private final SharedPreferences mPrefs;

	private PreferenceUtil(Context context) {
		// The application context is kept, not the caller's, so the singleton holds no activity;
		// later getInstance calls ignore their context.
		mPrefs = context.getApplicationContext().getSharedPreferences("jaltenor", Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PreferenceUtil(context);
		}
		return sInstance;
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void saveString(String key, String value) {
		// apply writes to disk in the background, so a save returns before it is stored, while
		// reads in this process already see the new value.
		mPrefs.edit().putString(key, value).apply();
	}

	public void saveInt(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	public void saveLong(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}

	public void saveBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public void remove(String key) {
		mPrefs.edit().remove(key).apply();
	}

	/** Removes every setting. */
	public void clearData() {
		mPrefs.edit().clear().apply();
	}
}
