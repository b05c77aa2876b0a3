/*
 * A process-wide singleton that wraps the "dmcs.config" shared preferences with typed getters and
 * setters, each setter committing synchronously. It also works out a lasting device id, trying the
 * stored value, then the telephony id, then a file on external storage, then a new random id.
 * Host, port, secret and domain are read lazily from the DmcsService meta-data and cached in
 * fields. getDefaultAccount uses the device id as the user name when none is stored.
 */
package com.dorrevik.android.dmcs;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorrevik.android.dmcs.dmservice.Account;
import com.dorrevik.android.dmcs.dmservice.service.DmcsService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class Settings {
	public static final String USERNAME = "username";

	private static Settings instance;

	private Context mContext;
	private SharedPreferences mPrefs;
	private String mHost, mDomain, mSecret;
	private int mPort;

	/**
	 * MODE_MULTI_PROCESS is added only above API 10 (GINGERBREAD_MR1), so newer platforms reload
	 * values written by other processes; older ones use private mode alone.
	 */
	private Settings(Context context) {
		mContext = context;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			mPrefs = mContext.getSharedPreferences("dmcs.config",
					Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		else
			mPrefs = mContext.getSharedPreferences("dmcs.config",
					Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; only the context from
	 * the first call is kept, and later contexts are ignored.
	 */
	public static synchronized Settings getInstance(Context context) {
		if (instance == null) {
			instance = new Settings(context);
		}
		return instance;
	}

	public int getInt(String key, int defaultValue) {
		return mPrefs.getInt(key, defaultValue);
	}
	
	/**
	 * create current account instance.
	 * 
	 * @return account instance.
	 */
	public Account getDefaultAccount() {
		// local settings.
		String userName = getString(Settings.USERNAME, null);

		// can't find account, that's first run , we using device as account.
		if (TextUtils.isEmpty(userName)) {
			// On first run the device id becomes the user name and is saved, so later calls find
			// it in preferences.
			userName = getDeviceId();
			setString(Settings.USERNAME, getDeviceId());
		}

		// currentAccount info save in local.
		return Account.createAccountFromSettings(mContext, userName, "", "",
				true);

	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return mPrefs.getBoolean(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return mPrefs.getLong(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return mPrefs.getString(key, defaultValue);
	}
	
	/**
	 * Doubles are kept as strings; "2.5" returns 2.5, while a missing, empty or unparsable value
	 * such as "abc" returns defaultValue.
	 */
	public double getDouble(String key, double defaultValue) {
		String tmp = this.getString(key, null);
		if (!TextUtils.isEmpty(tmp)) {
			try {
				defaultValue = Double.parseDouble(tmp);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}

	public void setString(String key, String value) {
		// commit writes synchronously and blocks until the value is on disk.
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void setLong(String key, long value) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void setInt(String key, int value) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void putDouble(String key, double value) {
		SharedPreferences.Editor editor = mPrefs.edit();
		// Stored as a string, the form getDouble reads.
		editor.putString(key, String.valueOf(value));
		editor.commit();
	}

	public void setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public String getDeviceId() {
		String deviceId = null;
		// A stored id always wins, so the fallbacks below run only until one of them saves a
		// value.
		deviceId = this.getString("deviceId", null);
		if (null != deviceId) {
			return deviceId;
		}

		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		// 使用电话串号作为deviceId
		if (null != deviceId && deviceId.trim().length() > 0) {
			this.setString("deviceId", deviceId);
			return deviceId;
		}

		File deviceIdFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + ".mydevice");
		// 如果找到配置文件,则使用配置文件
		if (deviceIdFile.exists() && deviceIdFile.length() > 0) {
			BufferedReader bReader = null;
			try {
				bReader = new BufferedReader(new FileReader(deviceIdFile));
				deviceId = bReader.readLine().trim();
				this.setString("deviceId", deviceId);
			} catch (IOException e) {
				DLog.eTag("getdeviceId", e.getMessage(), e);
				// On a read error, null is returned and nothing is saved, so the next call tries
				// again.
				deviceId = null;
			} finally {
				if (null != bReader) {
					try {
						bReader.close();
					} catch (Exception ex) {
					}
				}
			}
		} else {
			FileWriter writer = null;
			try {
				// 如果没找到自动生成deviceId并持久化
				deviceId = newRandomUUID();
				writer = new FileWriter(deviceIdFile);
				writer.write(deviceId);
				writer.close();
				this.setString("deviceId", deviceId);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (writer != null)
						writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return deviceId;
	}

	private String newRandomUUID() {
		// Removing the hyphens turns the 36-character UUID into 32 hex characters.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	public String getHost() {
		// A null field means the meta-data is not loaded yet; one load fills all four fields.
		if (mHost == null)
			initMetaData();
		return mHost;
	}

	public int getPort() {
		// A port of zero or below counts as not loaded.
		if (mPort <= 0)
			initMetaData();
		return mPort;
	}

	public String getSecret() {
		if (mSecret == null)
			initMetaData();
		return mSecret;
	}

	public String getDomain() {
		if (mDomain == null)
			initMetaData();
		return mDomain;
	}

	private void initMetaData() {
		ServiceInfo serviceInfo = null;
		try {
			serviceInfo = mContext
					.getPackageManager()
					.getServiceInfo(
							new ComponentName(mContext, DmcsService.class),
							PackageManager.GET_META_DATA);
		} catch (Exception ex) {
			// ignore
		}

		// Every required key is checked before any field is set, so a missing key throws
		// IllegalArgumentException and leaves the cache empty; a port of 0 counts as missing.
		if (serviceInfo.metaData == null)
			throw new IllegalArgumentException("DmcsService not have meta");
		if (serviceInfo.metaData.getString("host") == null)
			throw new IllegalArgumentException("DmcsService not have host meta");
		if (serviceInfo.metaData.getInt("port") == 0)
			throw new IllegalArgumentException("DmcsService not have port meta");
		if (serviceInfo.metaData.get("secret") == null)
			throw new IllegalArgumentException(
					"DmcsService not have secret meta");

		mHost = serviceInfo.metaData.getString("host");
		mPort = serviceInfo.metaData.getInt("port");
		// The secret is read with get and toString, so a non-string meta value such as a number is
		// accepted.
		mSecret = serviceInfo.metaData.get("secret").toString();
		mDomain = serviceInfo.metaData.getString("domain");
		// The domain is optional and falls back to the host.
		if (mDomain == null)
			mDomain = mHost;
	}
}
