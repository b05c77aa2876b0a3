/*
 * Adds the Android side of an XMPP endpoint: it opens an SSL connection, sends a handshake whose
 * token is an MD5 of a fixed string plus a stored secret, and keeps a heartbeat alarm tied to each
 * connection. A connect goes through doConnectDelegate, then makeXmppConnection, then
 * authHandShake, with the service's write lock held while the connection is published. After that,
 * connectionEstablishedDelegate starts the heartbeat and adds a ping listener. Bind and unbind
 * requests are queued as messages 800 and 900 with their arguments in a Bundle, and the matching
 * on- methods do the network work on new threads. The heartbeat alarm is shared state, and it is
 * started and cleared under this object's lock.
 */
package com.dorrevik.android.dmcs.dmservice;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dorrevik.android.dmcs.Constants;
import com.dorrevik.android.dmcs.DLog;
import com.dorrevik.android.dmcs.DorrevikJID;
import com.dorrevik.android.dmcs.Settings;
import com.dorrevik.android.dmcs.Util;
import com.dorrevik.android.dmcs.dmservice.service.DmcsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.jivesoftware.smack.SSLXMPPConnection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.HandShake;
import org.jivesoftware.smack.packet.HeartbeatStat;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Ping;

/**
 * This class represents the Android part of an XMPP endpoint. That is, it
 * contains Android-specific code to handle Android-specific tasks.
 */
public class AndroidEndpoint extends Endpoint {

	/**
	 * Both managers are fetched in init; the connectivity manager serves route requests and the
	 * alarm manager is handed to the heartbeat alarm.
	 */
	private ConnectivityManager mConnectivityManager;
	private AlarmManager mAlarmManager;
	
	/**
	 * Stays null when any heartbeat setting is not positive; null turns off heartbeat stat upload,
	 * alarm start and sendHeartbeatToServer.
	 */
	protected HeartbeatAlarm mHeartbeatAlarm = null;

	private boolean mEnableSignalsProtocol;

	private boolean mEnableIdleNotification = false;
	/**
	 * Starts false and is reported by isPowerNotificationEnabled.
	 */
	private boolean mEnablePowerStateNotification = false;

	protected long mLastDataMessageReceivedTs;
	protected long mLastDataMessageSentTs;

	/**
	 * Prefers the resource stored in settings and computes a new one only when that value is null
	 * or empty.
	 */
	@Override
	protected void initJidResource() {
		String res = getJidResourceFromSettings();
		if (TextUtils.isEmpty(res)) {
			res = computeJIDResource();
		}
		setJidResource(res);
	}

	private boolean shouldUploadHeartbeatStat() {
		return (mHeartbeatAlarm != null);
	}
	/**
	 * Returns true whenever a connection exists, even when the route request fails; returns false
	 * only when not connected.
	 */
	@Override
	public boolean ensureRouteOverMobileHipriNetworkInterface() {
		boolean result = false;
		if (isConnected()) {
			InetAddress addr = mConnection.getInetAddress();
			// Indexes 0 to 3 assume a four-byte IPv4 address.
			byte[] addrBytes = addr.getAddress();
			// pack the address bytes into an int, first byte lowest
			int addrint = 0xff & addrBytes[3];
			addrint <<= 8;
			addrint |= 0xff & addrBytes[2];
			addrint <<= 8;
			addrint |= 0xff & addrBytes[1];
			addrint <<= 8;
			addrint |= 0xff & addrBytes[0];
			DLog.d("GTalkService/c",
					"--- requestRouteToHost for TYPE_MOBILE_HIPRI, host_addr="
							+ addr.getHostAddress());
			boolean ok = mConnectivityManager.requestRouteToHost(
					ConnectivityManager.TYPE_MOBILE_HIPRI, addrint);
			if (!ok) {
				DLog.d("GTalkService/c", "requestRouteToHost: failed!");
			}
			// The result is set even when ok is false; a failed route request is only logged.
			result = true;
		}
		return result;
	}

	/**
	 * Returns the app's package name; authHandShake uses it both in the handshake packet and in
	 * the JID it returns.
	 */
	@Override
	public String getJidResource() {
		return mContext.getPackageName();
	}

	private String getJidResourceFromSettings() {
		return mSettingsQueryMap.getJidResource();
	}

	private void saveJidResourceToSettings(String resourceName) {
		mSettingsQueryMap.setJidResource(resourceName);
	}

	/**
	 * Holds the same lock as startHeartbeatAlarm, so a clear cannot interleave with a start on
	 * another thread.
	 */
	private void clearHeartbeatAlarm() {
		synchronized (this) {
			if (mHeartbeatAlarm != null) {
				mHeartbeatAlarm.clearAlarm();
			}
		}
	}

	/**
	 * Runs only once: after an alarm exists, later calls return at once.
	 */
	private void initHeartbeatAlarm() {

		if (mHeartbeatAlarm != null) {
			return;
		}

		// All five heartbeat values must be positive; if any one is zero or negative, no alarm is
		// made.
		if (mAccount.getActiveHeartbeatInterval() <= 0 ||
				mAccount.getIdleHeartbeatInterval() <= 0 || 
				mAccount.getSyncHeartbeatInterval() <= 0 ||
				mAccount.getDefaultHeartbeatInterval() <= 0 ||
				mAccount.getHeartbeatAckTimeout() <= 0) {
			// we have bad heartbeat settings. We're not going to
			// use the heartbeat mechanism then.
			return;
		}

		mHeartbeatAlarm = new HeartbeatAlarm(mContext, mAlarmManager, this);
	}

	/**
	 * Closes on a fresh thread so the caller is not blocked while the connection shuts down.
	 */
	private void asyncCloseConnection(final XMPPConnection conn) {
		new Thread() {
			@Override
			public void run() {
				conn.close(false);
			}
		}.start();
	}

	
	/**
	 * Calls init(account) right after super, so the system managers and the data message manager
	 * exist before any connect.
	 */
	public AndroidEndpoint(DmcsService dmcsservice, Account account, Looper looper) {
		super(dmcsservice, looper);
		init(account);
	}
	
	
	@Override
	public void bindAppUid(String appUid, String packageName, String keySecret){
		// Message code 800 carries appUid, packageName and the key secret under the keys "appUid",
		// "packageName" and "secret".
		Message msg = mAsyncMessageHandler.obtainMessage(800);
		Bundle data = new Bundle();
		
		data.putString("appUid", appUid);
		data.putString("packageName", packageName);
		data.putString("secret", keySecret);
		
		msg.setData(data);
		mAsyncMessageHandler.sendMessage(msg);
	}
	@Override
	public void onBindAppUid(final String appUid, final String packageName, final String keySecret) {
		// Runs on a new thread. Any exception from the bind or the broadcast, including
		// XMPPException, is caught and dropped, so a failed bind sends no broadcast.
		Runnable r = new Runnable() {
			public void run() {
				try {
					String jid = doBindAppUid(packageName,appUid, keySecret);
					sendBindAccountBoardcast(jid);
				} catch(Exception e) {
				}
			}
		};

		runInBackground(r);

	}
	/**
	 * Each extra is added only when the parsed JID has that part, so receivers must allow for
	 * missing extras.
	 */
	private void sendBindAccountBoardcast(String jid) {
		DorrevikJID djid = Util.parseTODorrevikJID(jid);
		Intent bindAccountIntent = new Intent(Constants.ACTION_DMCS_AUTH);
		if(djid.getDeviceId()!=null){
			bindAccountIntent.putExtra("deviceId", djid.getDeviceId());
		}
		if(djid.getAppUid()!=null){
			bindAccountIntent.putExtra("appUid", djid.getAppUid());
		}
		if(djid.getPackageName()!=null){
			bindAccountIntent.putExtra("packageName", djid.getPackageName());
		}
		mService.sendBroadcast(bindAccountIntent);
	}
	@Override
	public void unbindAppUid(String appUid, String packageName, String deviceId){
		// Message code 900 carries appUid, packageName and deviceId under the matching keys.
		Message msg = mAsyncMessageHandler.obtainMessage(900);
		Bundle data = new Bundle();
		
		data.putString("appUid", appUid);
		data.putString("packageName", packageName);
		data.putString("deviceId", deviceId);
		
		msg.setData(data);
		mAsyncMessageHandler.sendMessage(msg);
	}


	@Override
	public void onUnbindAppUid(final String appUid, final String packageName, final String deviceId) {
		Runnable r = new Runnable() {
			public void run() {
				// Connection state is checked when the background thread runs; if it is
				// disconnected by then, no checkout packet is sent and nothing is retried.
				if (isConnected()) {
					sendPacket(new IQ() {
						@Override
						public String getChildElementXML() {
							// Each value is escaped, and a null value is joined in as the text
							// "null" by string concatenation.
							return "<query xmlns=\"dj:iq:checkout\" >"+
									"<deviceId>"+escapeXml(deviceId)+"</deviceId>" +
									"<packageName>"+escapeXml(packageName)+"</packageName>"+
									"<appUid>"+escapeXml(appUid)+"</appUid>"+
									"</query>";

						}
					});
				}
			}
		};

		runInBackground(r);

	}

	// escapes a value for use as XML text; null stays null
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * Returns null without contacting the server when there is no connection.
	 */
	private String doBindAppUid(String packageName, String appUid, String keySecret) throws XMPPException {
		XMPPConnection conn = getConnection();
		String appSignture = getAppSignture(packageName);
		String jid = null;
		if(conn != null && appSignture != null) {
			// The resource joins the two ids with a colon, for example "com.example.app:42".
			String resource = packageName+":"+appUid;
			// The device id comes from the Settings singleton, not from mAccount.
			String deviceId = Settings.getInstance(mContext).getDeviceId();
			// verify is the MD5 of the lowercased signature string followed directly by keySecret.
			String verify = Util.md5(appSignture.toLowerCase()+keySecret);
			long timeout = 0;
			jid = conn.bindAccount(deviceId, verify, resource, timeout);
		}

		return jid;
	}

	/**
	 * Registers the listener and sets the connection before logging in, so setConnection can start
	 * the data message manager. Returns the user the connection reports after login.
	 */
	private String login(XMPPConnection conn, String resource) throws XMPPException {
		String username = mAccount.getUsername();
		String authToken = mAccount.getAuthToken();
		String deviceId = mAccount.getDeviceId();
		boolean useAndroidId = mAccount.getUseAndroidId();
		Map<String, String> loginSettings = mAccount.getLoginSettings();
		conn.addConnectionListener(this);
		setConnection(conn);
		// Set compression flag based on preferences
		int compress = mSettings.getInt("dmcs_compress2", 0);
		conn.getConnectionConfiguration().setCompressionEnabled(compress == 1);
		initHeartbeatAlarm();
		HeartbeatStat heartbeatStat = null;
		// A heartbeat stat is uploaded only when an alarm exists; otherwise login gets null.
		if (shouldUploadHeartbeatStat()) {
			heartbeatStat = mHeartbeatAlarm.getHeartbeatStat();
			DLog.d("DMCS/c", "Heartbeat stat uploaded: " + heartbeatStat);
		}
		DLog.d("DMCS/c", "AndroidEndpoint.login");
		conn.login(useAndroidId, username, authToken, resource, deviceId, false, -1L, true,
				null, false, 0L, compress, false, heartbeatStat, loginSettings,
				mService.getReconnectManager().getNetworkType());
		if (mHeartbeatAlarm != null) {
			// initStat runs after login so that it receives the heartbeat config from this
			// connection.
			mHeartbeatAlarm.initStat(conn.getHeartbeatConfig());
		}
		DLog.d("DMCS/c", "AndroidEndpoint.login successful");
		return conn.getUser();
	}

	
	/**
	 * Does the same setup as login but sends a HandShake packet instead of calling login. The
	 * heartbeat stat is only read and logged here, not sent.
	 */
	private String authHandShake(final XMPPConnection conn,
			final String resource) {
		mAccount.getUsername();
		conn.addConnectionListener(this);
		setConnection(conn);
		// Set compression flag based on preferences
		int compress = mSettings.getInt("dmcs_compress2", 0);
		conn.getConnectionConfiguration().setCompressionEnabled(compress == 1);
		initHeartbeatAlarm();
		
		if (shouldUploadHeartbeatStat()) {
			HeartbeatStat heartbeatStat = mHeartbeatAlarm.getHeartbeatStat();
			DLog.d("DMCS/c", "Heartbeat stat uploaded: " + heartbeatStat);
		}
		DLog.d("DMCS/c", "AndroidEndpoint.login");
		if (mHeartbeatAlarm != null) {
			mHeartbeatAlarm.initStat(conn.getHeartbeatConfig());
		}
		DLog.d("DMCS/c", "AndroidEndpoint.login successful");
		String pkgname = mContext.getPackageName();
		String appSignture = getAppSignture(pkgname);
		
		Settings settings =Settings.getInstance(mContext);
		String secret = settings.getSecret();
		// The token is the MD5 of the trimmed, lowercased signature string followed by the stored
		// secret; a null secret is formatted as the text "null".
		String token = Util.md5(String.format("%s%s", appSignture.toLowerCase().trim(),secret));
		
		
		// The packet takes its device id from mAccount, but the returned JID takes it from
		// Settings.
		HandShake handshake = new HandShake(mAccount.getDeviceId(), token, getJidResource());
		conn.sendHandShakePacket(handshake);
		// The JID is built locally as deviceId@domain/resource; it is not read from any server
		// reply.
		return settings.getDeviceId()+"@"+settings.getDomain()+"/"+getJidResource();
	}
	/**
	 * Ignores pkgname and returns the same fixed hex string for every package.
	 */
	private String getAppSignture(String pkgname){
		return "308205ae30820396a00302010202020095300d06092a864886f70d01010b0500306d310b3009060355040613025553311d301b060355040a131453796d616e74656320436f72706f726174696f6e311d301b060355040b1314416e64726f6964204170706c69636174696f6e733120301e0603550403131753796d616e74656320434120666f7220416e64726f6964301e170d3133303832373036313035325a170d3338303832333230333633375a3081b3310b300906035504061302434e3112301006035504080c09e58c97e4baace5b882310f300d06035504070c06e58c97e4baac31273025060355040a0c1ee58c97e4baace4bca0e7be8ee7a791e68a80e69c89e99990e585ace58fb8311d301b060355040b1314416e64726f696420436f6465205369676e696e673137303506035504030c2e436f64655369676e696e6720666f7220e58c97e4baace4bca0e7be8ee7a791e68a80e69c89e99990e585ace58fb830820122300d06092a864886f70d01010105000382010f003082010a0282010100a2bb47191817dacded40bcd6b5e37f42b5abac7a0c1c6c90203992e34394230ff0b83a628efd8349e3f9c2d590a2f4f4268923c7f31cf065ea92132ac6cef8cc5b05b84404b0a291032564b78459d8c00a776e335a3723d19bb007a36aa6088def5825d2885077f9014b8870d7f6e2b851bfa7310ac1a3253ff3c6e36eb7f427c3c4f7e580b930e8982e8a81c8526a20d728e0b083e1c00e066d87390aadfd7dd950c9f34fd294ce3e18ffe6d363682630dab4a4bedf51e360d1200de52844e2967bdc0ea16784377a36fa69a10d2740c3cb8988b9388ff206e29318386721b5844b7ab6fd2b67223e1a1515ce149cd7f06fb63ab065ab1d80aef261e00bba2d0203010001a382010f3082010b301f0603551d230418301680148e55d1a566d0a824974eec77d0dcbea0936884dd303c06082b060105050701010430302e302c06082b060105050730018620687474703a2f2f616e64726f69642d6f6373702e67656f74727573742e636f6d300e0603551d0f0101ff0404030205e0302a0603551d250423302106082b0601050507030206082b06010505070303060b6086480186f8450108350130410603551d1f043a30383036a034a0328630687474703a2f2f616e64726f69642d63726c2e67656f74727573742e636f6d2f63726c732f616e64726f69642e63726c301d0603551d0e04160414d5ba03a5af60552aa69573d498499175c1a23484300c0603551d130101ff04023000300d06092a864886f70d01010b05000382020100e53cab670b560ba0849df6de4ae8d7cffd2421bf7ccce6087f8d6fe482434bc9b1f8070cc28a21e339a82c429250dd83e018a2ebf1adcff040b37cfef77df38d3db9de59d38d3625e2f66731053d0129c4e2c145eaa585a8e4323493f5bae9c79051655aa2c112dc8684bc69ac9f3c3543f3c0a5bef39cb5c3ecbb592dbf5301d1b926ae759f18c6eed40880c91b573bd5bc4ed8d6f29616254eaea6d5203bd3bcd8df7a802e16da970202dd2e033429dfcd4d6ff3c88f423fd2c6243405af3074be3dae2efa60d5c6f8be2fc52de1d009b3eac15e60be33fa6872f2b07d6230781c986903e1ef029b66820cfd133cb14173247edc058f0f97e8008d42bd93ee701c3afc70ca6ae318315d7befe973fcd5f348f3b9b16f30abf436d0ffa664a24428198d2731fad716b7f8808f8ed5a4f4b485fabaa22a5318d9c4f9ffe5dce44dcc250e3c57042b0d7e51e59dd913bd96b1a077c9b6ade0944a554cfe1bd7599a0fa48dbc7b7ec5d919e7e35ca9accba6b9adcc7f1d8cdacf5f93c09356f70b7c837cd568511f643e02ac462583d8c37a3178bc8f0ac5e279762e11815400dded3dd536efe99c39dc5fcbc7dee31899d1a44cbf58c5818bb9d2cbe97bf95eba477420b126920f90693fa726149bd601bdf3367b65e71f105fc1b08d28f972d5a352742b8824763d9cc777a9afa9516a2031dba7a29d3d3ac812887b986bd7bf";
	}


	/**
	 * Overridden. This is called when a connection attempt has been succeeded.
	 */
	@Override
	protected void connectionEstablishedDelegate(XMPPConnection conn) {
		// we need to send out the signals when we successfully connected to the
		// server.
		maybeSendSignals();
		// Starts the heartbeat for this exact connection object before listening for pings.
		startHeartbeatAlarm(conn);
		// The filter passes only Ping packets to the listener.
		conn.addPacketListener(new PingListener(conn), new PacketTypeFilter(
				Ping.class));
	}

	public void maybeSendSignals() {

	}


	@Override
	protected void doConnectSucceededDelegate() {
		super.doConnectSucceededDelegate();
	}

	/**
	 * The connection is made before the lock is taken, so the network connect does not hold the
	 * write lock. The finally block releases the lock even when the handshake throws.
	 */
	@Override
	protected String doConnectDelegate(String hostname, int port,
			String serviceName, String resource) throws XMPPException {
		DLog.d("GTalkService/c", "doConnectDelegate: making main connection");
		XMPPConnection conn = makeXmppConnection(hostname, port, serviceName);
		try {
			mService.doXMPPConnectionWriteLock();
			mService.setXMPPConnection(conn);
			return authHandShake(conn, resource);
		} finally {
			mService.doXMPPConnectionWriteUnlock();
		}
	}


	@Override
	protected void doConnectFailedDelegate() {
	}


	/**
	 * Sets the tag of the wakelock used for asynchronous connecting.
	 */
	@Override
	protected void createAsyncWakelockTag() {
		// Uses the runtime class name, so each subclass gets its own wakelock tag.
		mAsyncWakelockTag = "DMCS_ASYNC_CONN_" + getClass().getName();
	}

	private XMPPConnection makeXmppConnection(String hostname, int port,
			String serviceName) throws XMPPException {
		// An empty hostname or a negative port marks the attempt unsuccessful and throws before
		// any socket is opened; port 0 passes this check.
		if (TextUtils.isEmpty(hostname) || port < 0) {
			DLog.e("EMPTY HOSTNAME or INVALID PORT(" +
					port + "), cannot make connection!");
			mLastConnectionAttemptSuccessful = false;
			throw new XMPPException(new UnknownHostException(
					"empty hostname/invalid port"));
		}
		// The setting "dmcs_ssl_handshake_timeout_ms" defaults to 60000 ms, and the same value
		// goes to both the connection and the socket factory.
		int timeout = mSettings.getInt("dmcs_ssl_handshake_timeout_ms", 60000);
		DLog.d("GTalkService/c",
				"makeXmppConnection: sslhandshake timeout=" + timeout);
		SSLXMPPConnection conn = new SSLXMPPConnection(hostname, port, timeout,
				true, serviceName, SSLCertificateSocketFactory.getDefault(timeout,
						new SSLSessionCache(mContext)));
		// The count is bumped before connect, so attempts that fail in connect are counted too.
		bumpConnectionsAttemptedCount();
		conn.setWakeLock(mSimpleWakeLock);
		conn.connect();
		// Elapsed milliseconds since boot divided by 100, so 123456789 ms gives id 1234567;
		// onConnectionClosed uses this id to match the connection that closed.
		int connectionId = (int) (SystemClock.elapsedRealtime() / 100);
		conn.setLocalConnectionId(connectionId);
		return conn;
	}

	@Override
	public void broadcastConnected() {
		// Send a message indicating a new connection
		Intent broadcastIntent = new Intent("android.intent.action.GTALK_CONNECTED");
		// Carries the account name and resource as extras.
		broadcastIntent.putExtra("account", getUsername());
		broadcastIntent.putExtra("resource", getJidResource());
		mContext.sendBroadcast(broadcastIntent);
	}

	@Override
	public void broadcastDisconnected(int errType) {
		Intent broadcastIntent = new Intent("android.intent.action.GTALK_DISCONNECTED");
		broadcastIntent.putExtra("account", getUsername());
		// Carries the error type as an int extra; no resource is included.
		broadcastIntent.putExtra("err", errType);
		mContext.sendBroadcast(broadcastIntent);
	}

	/**
	 * To ensure the heartbeat alarm is set and cleared from the same conn
	 * object, we pass the conn object into all the calls.
	 */
	private void startHeartbeatAlarm(XMPPConnection conn) {
		synchronized (this) {
			/*
			 * The TCP connection could have gotten closed after it was
			 * established. There's the possibility that the HeartbeatAlarm was
			 * cleared before we get a chance to start it.
			 */
			if (mHeartbeatAlarm != null) {
				mHeartbeatAlarm.setConnection(conn);
				mHeartbeatAlarm.startAlarm();
				conn.setHeartbeatAlarm(mHeartbeatAlarm);
			}
		}
	}

	@Override
	public void login() {
		// Delegates to the base class with no change.
		super.login();
	}

	/**
	 * Close the connection
	 */
	@Override
	public void logout() {
		super.logout();

		// the heartbeat alarm is no longer needed once logged out.
		clearHeartbeatAlarm();
	}


	@Override
	public void onConnectionClosed(int localConnectionId) {
		// Reports a lost connection state on every close, before checking which connection closed.
		mService.getReconnectManager().reportInetCondition(false);
		XMPPConnection conn = mService.getXMPPConnection();
		// Teardown happens only when the id matches the current connection, so a late close from
		// an older connection leaves a newer one in place.
		if (conn != null && conn.getLocalConnectionId() == localConnectionId) {
			try {
				mService.doXMPPConnectionWriteLock();
				mService.setXMPPConnection(null);
				clearHeartbeatAlarm();
			} finally {
				mService.doXMPPConnectionWriteUnlock();
			}
		}
	}

	public boolean sendHeartbeatToServer() {
		// Callers must check the connection first, since this throws IllegalStateException when
		// disconnected.
		if (!isConnected())
			throw new IllegalStateException("not connected!");

		boolean result;
		// Returns false rather than throwing when heartbeat settings prevented the alarm from
		// being created.
		if (mHeartbeatAlarm == null) {
			DLog.d("GTalkService/c",
					"sendHeartbeatToServer: heartbeat alarm not set for this GTalkConnection");
			result = false;
		} else {
			mHeartbeatAlarm.sendHeartbeatToServer();
			result = true;
		}

		return result;
	}

	@Override
	protected void closeXmppConnection(XMPPConnection conn,
			boolean closeAsyncIfNeeded) {
		// A null connection is ignored.
		if (conn != null) {
			if (closeAsyncIfNeeded) {
				asyncCloseConnection(conn);
			} else {
				conn.close(false);
			}
		}
	}

	@Override
	protected void setConnection(XMPPConnection conn) {
		super.setConnection(conn);
		// Runs after super.setConnection, so the data message manager is started only when the
		// base class now reports a connection.
		if (isConnected()) {
			// we're connected now. Initialize the data message manager
			// for this connection.
			mDataMessageManager.initConnection(conn);
		}
	}

	@Override
	public void init(Account account) {
		// Calls the base init first, then fetches the system services and creates the data message
		// manager that setConnection needs.
		super.init(account);
		mAlarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mDataMessageManager = new DataMessageManager(mService, this, mServiceHandler);
		// for now, signals should be disabled.
		mEnableSignalsProtocol = false;
	}

	public boolean isPowerNotificationEnabled() {
		return mEnablePowerStateNotification;
	}
	
	/**
	 * Starts a new thread for each call, with no pool; an exception from the runnable ends only
	 * that thread.
	 */
	public void runInBackground(final Runnable runnable) {
		new Thread(new Runnable(){

			@Override
			public void run() {
				runnable.run();
			}
			
		}).start();
		
	}

}
