/*
 * Holds the connection, reconnect-backoff, heartbeat and identity settings for one service
 * account. createAccountFromSettings reads each tunable value from Settings, fixes the remaining
 * flags in code, and passes everything positionally to the package-private constructor. The
 * constructor stores the values and derives the domain from the username with Smack's
 * StringUtils.parseServer. It rejects a null device ID by throwing. After construction only the
 * auth token can change, through setAuthToken; every other field is final and read through plain
 * getters.
 */
package com.dorrevik.android.dmcs.dmservice;

import android.content.Context;
import android.util.Log;

import com.dorrevik.android.dmcs.Settings;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class Account {

	private static final String[][] CLIENT_SPECIFIC_KEYS = new String[][]{{"new_vc", "1"}};
	/**
	 * Assigned only from the constructor's supportRmqAndRmq2 argument and read only by toString;
	 * it has no getter.
	 */
	private final boolean mSupportRmqAndRmq2;

	/**
	 * Factory method to create a new account from the stored settings.
	 * 
	 * @param ctx This application's {@link Context}.
	 * @param username The username that's associated with the account.
	 * @param authtoken The token used for authentication.
	 * @param deviceId The device ID used for authentication; must not be null.
	 * @param useAndroidId Whether the underlying Android ID is used as a device ID.
	 * @return The newly created account.
	 */
	public static Account createAccountFromSettings(Context ctx, String username, String authtoken, String deviceId, boolean useAndroidId) {
		// Every lookup below passes a fallback value alongside its key. All delays and intervals
		// are in milliseconds, matching the _ms suffix on several keys.
		Settings settings = Settings.getInstance(ctx);
		String host = settings.getString("dmcs_hostname", "192.168.0.98");
		int port = settings.getInt("dmcs_secure_port", 5222);
		// Not read from settings, so accounts built here always carry an RMQ ack interval of 0.
		int rmq_ack_interval = 0;

		int min_reconnect_delay_short = settings.getInt("dmcs_min_reconnect_delay_short", 5000);
		int variant_reconnect_delay_short = settings.getInt("dmcs_reconnect_variant_short", 10000);
		int min_reconnect_delay_long = settings.getInt("dmcs_min_reconnect_delay_long", 10000);
		int variant_reconnect_delay_long = settings.getInt("dmcs_reconnect_variant_long", 30000);
		// The default is 45 * 60 * 1000 = 2,700,000 ms (45 minutes). Per the field comments, this
		// is the downtime that separates the short and long reconnect-delay sets.
		int short_network_downtime = settings.getInt("dmcs_short_network_downtime", 45*60 * 1000);
		int max_reconnect_delay = settings.getInt("dmcs_max_reconnect_delay", 5 * 60 * 1000);
		double reconnect_backoff_multiplier = settings.getDouble("dmcs_reconnect_backoff_multiplier", 2.0d);
		
		// The default is 7 * 60 * 1000 + 30 * 1000 = 450,000 ms, i.e. 7.5 minutes. Idle, sync and
		// Wi-Fi default to 900,000 ms, and the "nosync" key below defaults to 28 minutes =
		// 1,680,000 ms.
		int heart_beat_active = settings.getInt("dmcs_active_heartbeat_ping_interval_ms", 7 * 60 * 1000 + 30 * 1000);
		int heart_beat_idle = settings.getInt("dmcs_heartbeat_ping_interval_ms", 15 * 60 * 1000);
		int heart_beat_sync = settings.getInt("dmcs_sync_heartbeat_ping_interval_ms", 15 * 60 * 1000);
		// This "nosync" value becomes mDefaultHeartbeatInterval in the constructor, not a field
		// named after "long".
		int heart_beat_long = settings.getInt("dmcs_nosync_heartbeat_ping_interval_ms", 28 * 60 * 1000);
		int heart_beat_wifi = settings.getInt("dmcs_wifi_max_heartbeat_ping_interval_ms", 15 * 60 * 1000);
		int heart_beat_ack_timeout = settings.getInt("dmcs_heartbeat_ack_timeout_ms", 60 * 1000);

		long clock_skew_threshold = settings.getLong("dmcs_clock_skew_threshold_ms", 30 * 1000);
		int max_conn_his_records = settings.getInt("dmcs_max_conn_history_records", 10);
		
		// These three flags are fixed in code rather than read from settings, so accounts from
		// this factory never enable RMQ2, mixed RMQ support or stream IDs.
		boolean useRmq2 = false;
		boolean supportRmqAndNative = false;
		boolean includeStreamId = false;
		// An empty, mutable map. The account keeps this exact instance, and getLoginSettings hands
		// it out without copying.
		Map<String, String> loginSettings = new HashMap<String, String>();
		// The username is passed twice: once as the account name and once as the login username.
		// Argument order must match the constructor exactly, because many adjacent parameters
		// share the type int and a swap would still compile.
		return new Account(username, host, port, rmq_ack_interval,
				 min_reconnect_delay_short, variant_reconnect_delay_short, min_reconnect_delay_long, variant_reconnect_delay_long,
				 max_reconnect_delay, short_network_downtime, reconnect_backoff_multiplier,
				 heart_beat_active,	 heart_beat_idle, heart_beat_sync, heart_beat_long, heart_beat_wifi, heart_beat_ack_timeout,
				 username, authtoken, deviceId, useAndroidId, useRmq2, supportRmqAndNative, includeStreamId, clock_skew_threshold,
				 max_conn_his_records, loginSettings);
	}

	/**
	 * Factory method to create a new GTalk account.
	 * 
	 * @return The newly created account, or null if it could not be created.
	 */
	private static Account createGTalkAccount(String host, int port, int rmq_ack_interval,
							 	int min_reconnect_delay_short, int variant_reconnect_delay_short, int min_reconnect_delay_long, int variant_reconnect_delay_long,
							 	int max_reconnect_delay, int short_network_downtime, double reconnect_backoff_multiplier,
							 	int heart_beat_active,	int heart_beat_idle, int heart_beat_sync, int heart_beat_long, int heart_beat_wifi, int heart_beat_ack_timeout,
								String username, String authtoken, String deviceId, boolean useAndroidId, boolean useRmq2,
								boolean supportRmqAndNative, boolean includeStreamId, long clock_skew_threshold, int max_conn_his_records,
								Map<String,String> loginSettings) {
		// The dump is built only when the GTalkService tag is loggable at VERBOSE, although it is
		// written at debug level. The auth token is left out of the message, while the username
		// and device ID are included.
		if (Log.isLoggable("GTalkService", Log.VERBOSE)) {
			Log.d("GTalkService", "create GTalk account: HOST=" + host + ", PORT=" + port + ", RMQ_ACK_INTERVAL="+ rmq_ack_interval
					+ ", MIN_RECONNECT_DELAY_SHORT=" + min_reconnect_delay_short + ", RECONNECT_VARIANT_SHORT=" + variant_reconnect_delay_short
					+ ", MIN_RECONNECT_DELAY_LONG=" + min_reconnect_delay_long + ", RECONNECT_VARIANT_LONG=" + variant_reconnect_delay_long
					+ ", MAX_RECONNECT_DELAY=" + max_reconnect_delay + ", SHORT_NETWORK_DOWNTIME=" + short_network_downtime + ", RECONNECT_BACKOFF_MULTIPLIER=" + reconnect_backoff_multiplier
					+ ", HEART_BEAT_ACTIVE=" + heart_beat_active + ", HEART_BEAT_IDLE=" + heart_beat_idle + ", HEART_BEAT_SYNC=" + heart_beat_sync
					+ ", HEART_BEAT_LONG=" + heart_beat_long + ", HEART_BEAT_WIFI=" + heart_beat_wifi + ", HEART_BEAT_ACK=" + heart_beat_ack_timeout
					+ ", USERNAME=" + username + ", DEVICE_ID="	+ deviceId + ", USE_ANDROID_ID=" + useAndroidId 
					+ ", USE_RMQ2=" + useRmq2 + ", SUPPORT_RMQ_AND_RMQ2=" + supportRmqAndNative + ", RMQ2_INCL_STREAM_ID=" + includeStreamId
					+ ", CLOCK_SKEW_THRESHOLD=" + clock_skew_threshold + ", MAX_CONN_HISTORY_REC=" + max_conn_his_records);
		}
		// Starts as null so that a constructor failure, such as the NullPointerException for a
		// null deviceId, ends in a null return instead of an exception.
		Account account = null;
		try {
			// Unlike createAccountFromSettings, the account name here is null; toString will then
			// print "mName=null".
			account = new Account(null, host, port, rmq_ack_interval, 
						min_reconnect_delay_short, variant_reconnect_delay_short, min_reconnect_delay_long, variant_reconnect_delay_long,
						max_reconnect_delay, short_network_downtime, reconnect_backoff_multiplier,
						heart_beat_active,	heart_beat_idle, heart_beat_sync, heart_beat_long, heart_beat_wifi, heart_beat_ack_timeout,
						username, authtoken,	deviceId, useAndroidId, useRmq2, supportRmqAndNative, includeStreamId, 
						clock_skew_threshold, max_conn_his_records, loginSettings);
		} catch (Exception ex) {
			// Any exception from the constructor is logged with its stack trace and swallowed;
			// callers must check for null.
			Log.w("GTalkService", "Unable to create GTalk account", ex);
		}
		return account;
	}

	private final String mName;
	private final String mHost;
	private final int mPort;
	private final int mRmqAckInterval;
	//指数退避算法参数
	private final int mMinReconnectDelayShort;  //短时间段下重连间隔（while network downtime < SHORT_NETWORK_DOWNTIME)
	private final int mReconnectVariantShort;
	private final int mMinReconnectDelayLong;   //长时间段下重连间隔（while network downtime > SHORT_NETWORK_DOWNTIME)
	private final int mReconnectVariantLong;
	private final int mMaxReconnectDelay;       //最大重连间隔，避免指数退避算法不断增长
	private final int mShortNetworkDowntime;    //根据网络宕机时间调整指数退避算法参数,短宕机时间
	//指数退避算法乘法因子
	private final double mReconnectBackoffRateMultiplier;
	//TCP心跳间隔
	private final int mActiveHeartbeatInterval;     //活跃状态下使用的心跳间隔
	private final int mIdleHeartbeatInterval;
	private final int mSyncHeartbeatInterval;
	/**
	 * Filled from the heart_beat_long constructor parameter, which is the "nosync" setting when
	 * built from Settings.
	 */
	private final int mDefaultHeartbeatInterval;    //默认使用的心跳间隔
	private final int mWifiHeartbeatInterval;
	private final int mHeartbeatAckTimeout;
	//帐号信息
	private final String mUsername;
	private final String mDomain;
	/**
	 * The only non-final field; setAuthToken replaces it so a fresh token can be kept without
	 * rebuilding the account.
	 */
	private String mAuthToken;          //帐号认证Token
	private final String mDeviceId;
	private final boolean mUseAndroidId;
	private final boolean mUseRmq2;
	private final boolean mRmq2IncludeStreamId;

	private final long mClockSkewThresholdMs;
	private final int mMaxConnectionHistoryRecords;
	
	/**
	 * Stored by reference with no copy, so later changes to the caller's map show through
	 * getLoginSettings.
	 */
	private final Map<String, String> mLoginSettings;

	Account(String name, String host, int port, int rmq_ack_interval, 
				int min_reconnect_delay_short,int variant_reconnect_delay_short, int min_reconnect_delay_long, int variant_reconnect_delay_long,
				int max_reconnect_delay, int short_network_downtime, double reconnect_backoff_multiplier,
				int heart_beat_active, int heart_beat_idle, int heart_beat_sync, int heart_beat_long, int heart_beat_wifi, int heart_beat_ack,
				String username, String authToken, String deviceId, boolean useAndroidId, boolean useRmq2,
				boolean supportRmqAndRmq2, boolean rmq2IncludeStreamId, long clockSkewThresholdMs, int maxConnectionHistoryRecords,
				Map<String, String> loginSettings) {
		mName = name;
		mHost = host;
		mPort = port;
		mRmqAckInterval = rmq_ack_interval;
		mMinReconnectDelayShort = min_reconnect_delay_short;
		mReconnectVariantShort = variant_reconnect_delay_short;
		mMinReconnectDelayLong = min_reconnect_delay_long;
		mReconnectVariantLong = variant_reconnect_delay_long;
		mMaxReconnectDelay = max_reconnect_delay;
		mShortNetworkDowntime = short_network_downtime;
		mReconnectBackoffRateMultiplier = reconnect_backoff_multiplier;
		mActiveHeartbeatInterval = heart_beat_active;
		mIdleHeartbeatInterval = heart_beat_idle;
		mSyncHeartbeatInterval = heart_beat_sync;
		mDefaultHeartbeatInterval = heart_beat_long;
		mWifiHeartbeatInterval = heart_beat_wifi;
		mHeartbeatAckTimeout = heart_beat_ack;
		mUsername = username;
		// Must run after mUsername is assigned, since it reads that field. Whatever parseServer
		// returns for the username, including for null, becomes the domain.
		mDomain = StringUtils.parseServer(mUsername);
		mAuthToken = authToken;
		// The check runs after earlier fields are set, but throwing here means the half-built
		// object never reaches a caller.
		if (deviceId == null) {
			throw new NullPointerException("deviceId must not be null");
		}
		mDeviceId = deviceId;
		mUseAndroidId = useAndroidId;
		mUseRmq2 = useRmq2;
		mSupportRmqAndRmq2 = supportRmqAndRmq2;
		mRmq2IncludeStreamId = rmq2IncludeStreamId;
		mClockSkewThresholdMs = clockSkewThresholdMs;
		mMaxConnectionHistoryRecords = maxConnectionHistoryRecords;
		// Stored as given; a null map is not replaced with an empty one.
		mLoginSettings = loginSettings;
	}

	private boolean loginSettingsMatch(Account other) {
		return false;
	}

	public boolean connectionSettingsMatch(Account other) {
		return false;
	}

	public int getActiveHeartbeatInterval() {
		return mActiveHeartbeatInterval;
	}

	public String getAuthToken() {
		return mAuthToken;
	}

	public long getClockSkewThresholdMs() {
		return mClockSkewThresholdMs;
	}

	/**
	 * Returns the value built from the heart_beat_long parameter, not the active or idle interval.
	 */
	public int getDefaultHeartbeatInterval() {
		return mDefaultHeartbeatInterval;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getDomain() {
		return mDomain;
	}

	public int getHeartbeatAckTimeout() {
		return mHeartbeatAckTimeout;
	}

	public String getHost() {
		return mHost;
	}

	public int getIdleHeartbeatInterval() {
		return mIdleHeartbeatInterval;
	}

	/**
	 * Returns the same map the account was built with, so callers can change it in place.
	 */
	public Map<String, String> getLoginSettings() {
		return mLoginSettings;
	}

	public int getMaxConnectionHistoryRecords() {
		return mMaxConnectionHistoryRecords;
	}

	public int getMaxReconnectDelay() {
		return mMaxReconnectDelay;
	}

	public int getMinReconnectDelayLong() {
		return mMinReconnectDelayLong;
	}

	public int getMinReconnectDelayShort() {
		return mMinReconnectDelayShort;
	}

	public int getPort() {
		return mPort;
	}

	public double getReconnectBackoffRateMultiplier() {
		return mReconnectBackoffRateMultiplier;
	}

	public int getReconnectVariantLong() {
		return mReconnectVariantLong;
	}

	public int getReconnectVariantShort() {
		return mReconnectVariantShort;
	}

	public int getShortNetworkDowntime() {
		return mShortNetworkDowntime;
	}

	public int getSyncHeartbeatInterval() {
		return mSyncHeartbeatInterval;
	}

	public boolean getUseAndroidId() {
		return mUseAndroidId;
	}
	
	public String getUsername() {
	    return mUsername;
	}

	public int getWifiHeartbeatInterval() {
		return mWifiHeartbeatInterval;
	}

	/**
	 * Not synchronized; the new token is seen by later getAuthToken calls on the same instance,
	 * and no other field changes.
	 */
	public void setAuthToken(String authToken) {
	    mAuthToken = authToken;
	}

	@Override
	public String toString() {
		// Omits the auth token, login settings, Wi-Fi heartbeat, clock-skew threshold,
		// connection-history limit and Android-ID flag. The label "mMinReconnectDelay=" prints the
		// short minimum delay.
		return new StringBuilder().append("Account:").append(" mName=").append(mName).append(" mHost=").append(mHost).append(" mPort=").append(mPort).append(" mDomain=")
		          .append(mDomain).append(" mUsername=").append(mUsername).append(" mDeviceId=").append(mDeviceId).append(" mRmqAckInterval=").append(mRmqAckInterval)
		          .append(" mUseRmq2=").append(mUseRmq2).append(" mSupportRmqAndRmq2=").append(mSupportRmqAndRmq2)

		          .append(" mRmq2IncludeStreamId=").append(mRmq2IncludeStreamId).append(" mMinReconnectDelay=")
		          .append(mMinReconnectDelayShort).append(" mReconnectVariantShort=").append(mReconnectVariantShort)
		          .append(" mMinReconnectDelayLong=").append(mMinReconnectDelayLong).append(" mReconnectVariantLong=").append(mReconnectVariantLong)
		          .append(" mMaxReconnectDelay=").append(mMaxReconnectDelay).append(" mShortNetworkDowntime=")
		          .append(mShortNetworkDowntime).append(" mReconnectBackoffRateMultiplier=").append(mReconnectBackoffRateMultiplier)
		          
		          .append(" mActiveHeartbeatInterval=").append(mActiveHeartbeatInterval).append(" mIdleHeartbeatInterval=").append(mIdleHeartbeatInterval)
		          .append(" mSyncHeartbeatInterval=").append(mSyncHeartbeatInterval).append(" mDefaultHeartbeatInterval=").append(mDefaultHeartbeatInterval)
		          .append(" mHeartbeatAckTimeout=").append(mHeartbeatAckTimeout).toString();
	}
}
