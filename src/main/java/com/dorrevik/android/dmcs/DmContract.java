/*
 * Gives access to one account's settings: QueryMap reads and writes that account's values through
 * the shared Settings store, prefixing each key with the account id.
 */
package com.dorrevik.android.dmcs;

import android.content.Context;
import android.os.Handler;

/**
 * The push client's settings contract.
 */
public final class DmContract {

	public static final class AccountSettings {

		/**
		 * One account's settings, kept in the Settings store ("dmcs.config") under keys that carry
		 * the account id. Values are written through at once, so there is nothing to keep updated.
		 */
		public static class QueryMap {
			private final Settings mSettings;
			private final String mPrefix;

			public QueryMap(Context context, boolean keepUpdated, long accountId, Handler handler) {
				mSettings = Settings.getInstance(context);
				// keepUpdated and handler are ignored. Account 7 gets the prefix "account7.", so
				// its interval is stored under "account7.heartbeat_interval".
				mPrefix = "account" + accountId + ".";
			}

			/**
			 * In ms; 0 while the server has not set one, so the account's default applies.
			 */
			public long getHeartbeatInterval() {
				return mSettings.getLong(mPrefix + "heartbeat_interval", 0L);
			}

			public void setHeartbeatInterval(long ms) {
				mSettings.setLong(mPrefix + "heartbeat_interval", ms);
			}

			public void setUploadHeartbeatStat(boolean upload) {
				mSettings.setBoolean(mPrefix + "upload_heartbeat_stat", upload);
			}

			public String getJidResource() {
				// Null when no resource has been stored.
				return mSettings.getString(mPrefix + "jid_resource", null);
			}

			public void setJidResource(String resource) {
				mSettings.setString(mPrefix + "jid_resource", resource);
			}
		}
	}
}
