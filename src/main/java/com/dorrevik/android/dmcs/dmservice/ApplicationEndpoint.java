/*
 * Represents one app's channel to the server, keyed by a package name and app uid, on top of the
 * service's shared XMPP connection. The constructor builds an Account from the app's package
 * signatures and the device id. On connect, the service's own signatures are combined with the
 * stored secret and hashed, and the result binds the account. The bound JID is then broadcast to
 * the app. Once the connection is up, the packet manager installs a listener that turns incoming
 * data messages into broadcasts. Closing sends a logout IQ and removes that listener.
 */
package com.dorrevik.android.dmcs.dmservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.dorrevik.android.dmcs.Constants;
import com.dorrevik.android.dmcs.DLog;
import com.dorrevik.android.dmcs.DorrevikJID;
import com.dorrevik.android.dmcs.Settings;
import com.dorrevik.android.dmcs.Util;
import com.dorrevik.android.dmcs.dmservice.service.DmcsService;

import java.io.IOException;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;

/**
 * Endpoint for app data messages to the device. This class simply represents the
 * connection to the server for a particular package/app_uid pair.
 */
public class ApplicationEndpoint extends Endpoint {
	/**
	 * The Android package name that this endpoint is exposing to the user.
	 */
	private String mPackageName;

	/**
	 * The Android app's uid
	 */
	private String mAppUid;
	
	/**
	 * Decides whether sendSessionServerBindRequest sends anything or just reports success.
	 */
	private boolean mBindToSessionServers;

	/**
	 * Created in the constructor before init runs, so it already exists when
	 * connectionEstablishedDelegate hands it the connection.
	 */
	private ApplicationEndpointPacketManager mPacketManager;

	public ApplicationEndpoint(DmcsService dmcsService, String appUid, Looper looper,
			String packageName, boolean bindToSessionServers) {
		super(dmcsService, looper);
		this.mBindToSessionServers = bindToSessionServers;
		this.mPackageName = packageName;
		this.mAppUid = appUid;
		mPacketManager = new ApplicationEndpointPacketManager(this);
		// The fields must be assigned first, because createAccount reads mPackageName and mAppUid.
		init(createAccount());
	}

	/**
	 * Concatenates the character form of every signature of the target package, in array order,
	 * and passes it with the app uid and the device id to Account.createAccountFromSettings.
	 */
	private Account createAccount() {
		Context context = getService().getApplicationContext();
		String signature = "";
		try {
			PackageManager pManager = mContext.getPackageManager();
			Signature[] sigs = pManager.getPackageInfo(mPackageName,
					PackageManager.GET_SIGNATURES).signatures;
			StringBuffer tmpSb = new StringBuffer();
			for (Signature sig : sigs) {
				tmpSb.append(sig.toCharsString());
			}
			signature = tmpSb.toString();
		} catch (PackageManager.NameNotFoundException e) {
		}

		Settings settings = Settings.getInstance(context);
		return Account.createAccountFromSettings(context, mAppUid, signature,
				settings.getDeviceId(), true);
	}

	@Override
	protected void createAsyncWakelockTag() {
		// Putting the JID in the tag gives each app endpoint its own distinguishable wakelock
		// name.
		mAsyncWakelockTag = "DMCS_ASYNC_CONN_APP_END_" + getJid();
	}

	/**
	 * Connects an ApplicationEndpoint to the server, and prepares it to start
	 * accepting app messages.
	 */
	@Override
	protected String doConnectDelegate(String host, int port, String serviceName, String resource)
			throws XMPPException {

		// Unlike createAccount, this reads the signatures of the running service's own package,
		// not the target app's.
		String signature = "";

		try {

			PackageManager pManager = mContext.getPackageManager();
			Signature[] sigs = pManager.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			StringBuffer sb = new StringBuffer();
			for (Signature sig : sigs) {
				sb.append(sig.toCharsString());
			}

			signature = sb.toString();
		} catch (PackageManager.NameNotFoundException e) {
		}

		Settings settings = Settings.getInstance(mContext);
		String secret = settings.getSecret();
		// The lowercased signature string is joined with the stored secret and MD5-hashed, and the
		// hash is the credential given to bindAccount.
		String signed = String.format("%s%s", signature.toLowerCase(), secret);
		String md5Signed = Util.md5(signed);

		XMPPConnection xmppconnection = mService.getXMPPConnection();
		setConnection(xmppconnection);
		if (xmppconnection == null) {
			DLog.d("GTalkService/c", "doConnectDelegate: null XMPP connection");
			throw new XMPPException(new IOException("not connected"));
		}
		// The endpoint listens for connection events before binding, so it sees events raised
		// during the bind.
		xmppconnection.addConnectionListener(this);
		String jid = xmppconnection.bindAccount(settings.getDeviceId(), md5Signed,
				getJidResource(), 0L);
		// The app is told its bound JID only after bindAccount has returned it.
		sendBindAccountBoardcast(jid);
		return jid;
	}

	private void sendBindAccountBoardcast(String jid) {
		// Each JID part that could be parsed becomes an extra. A package name also limits delivery
		// to that package.
		DorrevikJID djJID = Util.parseTODorrevikJID(jid);
		Intent boardcastIntent = new Intent(Constants.ACTION_DMCS_AUTH);
		if (djJID.getDeviceId() != null) {
			boardcastIntent.putExtra("deviceId", djJID.getDeviceId());
		}
		if (djJID.getAppUid() != null) {
			boardcastIntent.putExtra("appUid", djJID.getAppUid());
		}
		if (djJID.getPackageName() != null) {
			boardcastIntent.putExtra("packageName", djJID.getPackageName());
			boardcastIntent.setPackage(djJID.getPackageName());
		}
		getService().sendBroadcast(boardcastIntent);
	}

	@Override
	protected void connectionEstablishedDelegate(XMPPConnection xmppconnection) {
		// Packet listeners are only attached to an endpoint that already counts as connected;
		// otherwise this throws.
		if (!this.isConnected())
			throw new IllegalStateException("cloud not setup packet listeners");
		mPacketManager.initConnection(xmppconnection);
	}

	/**
	 * Closes a ApplicationEndpoint connection.
	 */
	@Override
	public void closeXmppConnection(XMPPConnection xmppconnection, boolean sendUnavailable) {
		Account account = getAccount();
		// With no account there is no device id for the logout query, so the state is left
		// untouched.
		if (account == null)
			return;
		final String deviceId = account.getDeviceId();
		final String appUid = mAppUid;
		final String packageName = mPackageName;
		// The logout IQ and listener removal are skipped unless the connection is both connected
		// and authenticated. The state is set to 1 in either case.
		if (xmppconnection != null && xmppconnection.isConnected() && xmppconnection.isAuthenticated()) {
			xmppconnection.sendPacket(new IQ() {
				@Override
				public String getChildElementXML() {
				  return "<query xmlns=\"dj:iq:logout\" >" + "<deviceId>"
                                    + deviceId + "</deviceId>" + "<packageName>"
                                    + packageName + "</packageName>" + "<appUid>"
                                    + appUid + "</appUid>" +
                                    "</query>";
				}
			});
			mPacketManager.removePacketListener(xmppconnection);
		}
		setConnectionState(1);
	}

	@Override
	public boolean setConnectionState(int state)
    {
      return super.setConnectionState(state);
    }
	/**
	 * A package endpoint does not need to do anything when disconnection
	 * completes.
	 */
	@Override
	public void onConnectionClosed(int connectionId) {
	}

	/**
	 * App messages are not sent from here; this does nothing.
	 */
	public void sendMessageStanza(Intent intent) {
	}

	/**
	 * App messages are not sent from here; this does nothing.
	 */
	public void sendIqStanza(Intent intent) {
	}

	/**
	 * App messages are not sent from here; this does nothing.
	 */
	public void sendPresenceStanza(Intent intent) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPackageName() {
		return mPackageName;
	}

	@Override
	protected String getResourcePrefix() {
		return mPackageName;
	}

	@Override
	public String getUsername() {
		return mAppUid;
	}

	@Override
	public void doConnectSucceededDelegate() {
		super.doConnectSucceededDelegate();
	}

	@Override
	protected String computeJIDResource() {
		StringBuilder builder = new StringBuilder();
		// For example, package "com.example.app" with uid "42" gives the resource
		// "com.example.app:42".
		builder.append(mPackageName).append(":");
		builder.append(mAppUid);
		return builder.toString();
	}

	public boolean sendSessionServerBindRequest() {
		// Endpoints that are not bound to session servers report success without sending anything.
		if(!mBindToSessionServers){
          return true;
      }else {
        return sendPacketOverMcsConnection(null);
      }
	}
}
