/*
 * Immutable holder for the three parts that Util.parseTODorrevikJID extracts from a push JID; any
 * of them may be null.
 */
package com.dorrevik.android.dmcs;

/**
 * A push JID taken apart: "deviceId@domain/packageName:appUid". A part the JID lacks is null.
 */
public class DorrevikJID {
	private final String mDeviceId;
	private final String mPackageName;
	private final String mAppUid;

	public DorrevikJID(String deviceId, String packageName, String appUid) {
		mDeviceId = deviceId;
		mPackageName = packageName;
		mAppUid = appUid;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getAppUid() {
		return mAppUid;
	}
}
