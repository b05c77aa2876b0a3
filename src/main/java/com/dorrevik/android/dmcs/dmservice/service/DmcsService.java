/*
 * An Android service that keeps one main endpoint logged in for the default account, and binds or
 * unbinds application users on it in response to check-in and check-out start intents. onCreate
 * starts a background looper thread and waits until that thread publishes its looper. It then
 * registers one receiver for screen, storage, connectivity, airplane, power, background-data and
 * login broadcasts, and audits the main connection on a fresh thread. The audit builds the main
 * endpoint on the worker looper and logs in, or logs out and clears the endpoint while storage is
 * low. Check-in and check-out handlers wait up to six seconds on a shared monitor for that
 * endpoint to appear. Screen-off arms an idle alarm, and user-present cancels it and clears the
 * idle flag.
 */
package com.dorrevik.android.dmcs.dmservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dorrevik.android.dmcs.Constants;
import com.dorrevik.android.dmcs.DLog;
import com.dorrevik.android.dmcs.Settings;
import com.dorrevik.android.dmcs.dmservice.Account;
import com.dorrevik.android.dmcs.dmservice.Alarm;
import com.dorrevik.android.dmcs.dmservice.AndroidEndpoint;
import com.dorrevik.android.dmcs.dmservice.ApplicationEndpoint;
import com.dorrevik.android.dmcs.dmservice.ApplicationEndpointPacketManager;
import com.dorrevik.android.dmcs.dmservice.Endpoint;
import com.dorrevik.android.dmcs.dmservice.ReconnectManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;

public class DmcsService extends Service {

	/**
	 * Default idle delay of 30 000 ms (30 s), used by getIdleTimeout when the setting
	 * "dmcs_idle_timeout_ms" has no value.
	 */
	private static final long IDLE_TIMEOUT = 1000 * 30L;

	/**
	 * Guarded by mIpcLock. While true, getIsOkToConnectToMcs returns false, so an audit logs out
	 * the main endpoint instead of creating one.
	 */
	private boolean mDeviceStorageLow;

	private boolean mPluggedIn;

	/**
	 * Application sessions. removeConnection changes the list under the write lock, and
	 * logoutAllSessions copies it under the read lock.
	 */
	private ArrayList<EndpointWrapper> mEndpointWrappers;

	private AccountsAndSettingsMonitor mAccountsAndSettingsMonitor;

	private Alarm mSendIdleAlarm;

	/**
	 * Read and written only through the synchronized setIsUserIdle and isUserIdle, on the
	 * service's own monitor.
	 */
	private boolean mUserIsIdle;

	/**
	 * Set by WorkerThread once its looper is prepared. onCreate spins until this is non-null,
	 * because AndroidEndpoint instances are built on this looper.
	 */
	private Looper mWorkerLooper;

	private ReconnectManager mReconnectManager;

	private volatile boolean mEnableTalkForegroundNotifications;

	/**
	 * Elapsed-realtime stamp of the last airplane-on broadcast. It is 0 whenever the off stamp is
	 * set, and both are handed to the ReconnectManager on connectivity changes.
	 */
	private long mAirplaneModeTurnedOnTimeStamp;

	private long mAirplaneModeTurnedOffTimeStamp;

	/**
	 * Guards replacement and clearing of mMainEndpoint, and reads and writes of mDeviceStorageLow.
	 */
	private Object mIpcLock = new Object();

	private AndroidEndpoint mMainEndpoint;

	private XMPPConnection mXMPPConnection;

	/**
	 * Monitor that check-in and check-out handlers wait on, for at most 6000 ms.
	 * maybeCreateMainEndpointAndLogin calls notifyAll on it after each audit that had an account.
	 */
	private Object lock = new Object();

	private ReentrantReadWriteLock mSessionsLock = new ReentrantReadWriteLock();
	private Lock mSessionsReadLock = mSessionsLock.readLock();
	private Lock mSessionsWriteLock = mSessionsLock.writeLock();

	/**
	 * Only the write side is used, and only through the doXMPPConnectionWriteLock and
	 * doXMPPConnectionWriteUnlock pair.
	 */
	private ReentrantReadWriteLock mXMPPConnectionLock = new ReentrantReadWriteLock();
	private Lock mXMPPConnectionWriteLock = mXMPPConnectionLock.writeLock();

	/**
	 * Order matters here. The worker looper must exist before the audit builds an endpoint on it,
	 * and the receiver is registered before the first audit starts.
	 */
	public void onCreate() {
		mReconnectManager = new ReconnectManager(this);

		mEnableTalkForegroundNotifications = Settings.getInstance(this).getBoolean(
		        "dmcs_send_app_foreground_state", false);

		mEndpointWrappers = new ArrayList<EndpointWrapper>();

		mXMPPConnection = null;

		mAccountsAndSettingsMonitor = new AccountsAndSettingsMonitor();
		(new WorkerThread()).start();

		// Polls every 2 ms until WorkerThread sets mWorkerLooper. An interrupt is swallowed, so
		// the loop exits only once the looper exists.
		while (mWorkerLooper == null) {
			synchronized (this) {
				try {
					wait(2);
				} catch (InterruptedException ie) {
				}
			}
		}

		initProviders();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
		intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		intentFilter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
		intentFilter.addAction(Constants.ACCOUNT_SETTING_DMCS_LOGIN);
		registerReceiver(mAccountsAndSettingsMonitor, intentFilter);

		// The audit runs on its own thread, so onCreate returns before any login has happened.
		initializeConnection();
		notifyServiceStarted();
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		// A SCREEN_OFF that came before registration is never delivered, so an already-dark screen
		// arms the idle alarm here as if the broadcast had arrived.
		if (!isScreenOn) {
			handleScreenOff();
		}
	}

	private void initProviders() {
		ProviderManager pm = ProviderManager.getDefault();
		initializeProviders(pm);
	}

	private void notifyServiceStarted() {
		sendBroadcast(new Intent("com.dorrevik.android.dmcs.MCS_CONNECTION_SERVICE_STARTED"));
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public boolean onUnbind(Intent intent) {
		return true;
	}

	/**
	 * Check-in and check-out run on the calling thread and can block for up to 6 s each while
	 * waiting for the main endpoint. START_STICKY restarts with a null intent, which is ignored
	 * here.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (Constants.ACTION_DMCS_CHECKIN.equals(action)) {
				handleCreateXmppEndpoint(intent);
			} else if (Constants.ACTION_DMCS_CHECKOUT.equals(action)) {
				handleLogoutXmppEndpoint(intent);
			}
		}
		return Service.START_STICKY;
	}

	/**
	 * Its handleMessage does nothing. onDestroy sets the field to null, so getHandler returns null
	 * after destruction.
	 */
	private Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    }
	};

	@Override
	public void onDestroy() {
		DLog.d("onDestory");
		mHandler = null;
		unregisterReceiver(mAccountsAndSettingsMonitor);
		// Ends Looper.loop in WorkerThread, letting that thread finish.
		mWorkerLooper.quit();
		super.onDestroy();
	}

	private void initializeConnection() {
		mAccountsAndSettingsMonitor.asyncAuditMainConnection();
	}

	private void initializeProviders(ProviderManager pm) {
		pm.initializeBuiltInProviders();
	}

	/**
	 * Prepares a looper, publishes it to mWorkerLooper for onCreate's polling loop, lowers itself
	 * to background priority, and loops until quit.
	 */
	private final class WorkerThread extends Thread {
		public WorkerThread() {
			super("DMCS WorkerThread");
		}

		public void run() {
			Looper.prepare();
			mWorkerLooper = Looper.myLooper();
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			Looper.loop();
		}
	}

	/**
	 * A true "state" extra means airplane mode went on. Example: on at 5000 ms gives an on stamp
	 * of 5000 and an off stamp of 0; the reverse transition swaps them.
	 */
	private void handleAirplaneModeChanged(Intent intent) {
		boolean newValue = intent.getBooleanExtra("state", false);
		if (newValue) {
			mAirplaneModeTurnedOnTimeStamp = SystemClock.elapsedRealtime();
			mAirplaneModeTurnedOffTimeStamp = 0L;
		} else {
			mAirplaneModeTurnedOnTimeStamp = 0L;
			mAirplaneModeTurnedOffTimeStamp = SystemClock.elapsedRealtime();
		}
	}

	private void handleConnectivityChanged(Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo can return null when no network is active, and that null is passed
		// on unchanged.
		NetworkInfo network = cm.getActiveNetworkInfo();
		getReconnectManager().networkStateChanged(network, mAirplaneModeTurnedOnTimeStamp,
		        mAirplaneModeTurnedOffTimeStamp);
	}

	private void handleCreateXmppEndpoint(Intent intent) {
		String user = intent.getStringExtra(Constants.INTENT_EXTRA_KEY_APP_UID);
		String pkgName = ApplicationEndpointPacketManager.getAppPackage(intent);

		if (pkgName != null) {
			String secret = Settings.getInstance(this).getSecret();
			// If no endpoint exists yet, waits on lock, re-checking under the lock so a notify
			// sent before the wait is not lost. Any audit's notify wakes the waiter, even one that
			// created nothing. If the endpoint is still null after the wake, the 6 s timeout or an
			// interrupt, the check-in is dropped.
			if (mMainEndpoint == null) {
				try {
					synchronized (lock) {
						if (mMainEndpoint == null) lock.wait(6000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (mMainEndpoint != null) {
				mMainEndpoint.bindAppUid(user, pkgName, secret);
			}
		}
	}

	/**
	 * Same wait-then-act path as check-in, but unbinds the app user using the device id from
	 * Settings instead of the secret.
	 */
	private void handleLogoutXmppEndpoint(Intent intent) {
		String user = intent.getStringExtra(Constants.INTENT_EXTRA_KEY_APP_UID);
		String pkgName = ApplicationEndpointPacketManager.getAppPackage(intent);
		String deviceId = Settings.getInstance(this).getDeviceId();

		if (pkgName != null) {
			if (mMainEndpoint == null) {
				try {
					synchronized (lock) {
						if (mMainEndpoint == null) lock.wait(6000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (mMainEndpoint != null) {
				mMainEndpoint.unbindAppUid(user, pkgName, deviceId);
			}
		}
	}

	/**
	 * Returns the first ApplicationEndpoint whose package and username both match. Endpoints for
	 * the same package but another user, seen before the match, are logged out on the way but left
	 * in the list.
	 */
	private Endpoint getApplicationEndpointFromUserAndPackageName(String appUser, String pkgName) {
		Endpoint foundEndpoint = null;
		for (EndpointWrapper endpointWrapper : mEndpointWrappers) {
			String username = endpointWrapper.getUsername();
			Endpoint endpoint = endpointWrapper.getEndpoint();
			if (endpoint instanceof ApplicationEndpoint
			        && pkgName.equals(endpoint.getPackageName())) {
				String endpointAppUser = endpoint.getUsername();
				if (appUser.equals(endpointAppUser)) {
					foundEndpoint = endpoint;
					break;
				} else {
					endpoint.logout();
				}
			}
		}
		return foundEndpoint;
	}

	/**
	 * Iterator.remove lets matching sessions be dropped during the scan without a
	 * ConcurrentModificationException. Every match is logged out and removed, not only the first.
	 */
	private void logoutApplicationEndpoint(String appUser, String pkgName) {
		int size = mEndpointWrappers.size();
		Iterator<EndpointWrapper> iterator = mEndpointWrappers.iterator();
		while (iterator.hasNext()) {
			EndpointWrapper endpointWrapper = iterator.next();
			String username = endpointWrapper.getUsername();
			Endpoint endpoint = endpointWrapper.getEndpoint();
			if (endpoint instanceof ApplicationEndpoint
			        && pkgName.equals(endpoint.getPackageName())
			        && appUser.equals(endpoint.getUsername())) {
				endpoint.logout();
				iterator.remove();
			}
		}
	}

	/**
	 * Arms the alarm only if the user is not already idle and no alarm is pending, so repeated
	 * screen-offs do not push the deadline back.
	 */
	private void handleScreenOff() {
		if (!isUserIdle()) {
			Alarm alarm = getSendIdleAlarm();
			if (!alarm.isStarted()) {
				alarm.initAlarm();
				alarm.setTimer(getIdleTimeout());
				alarm.start();
			}
		}
	}

	private long getIdleTimeout() {
		return Settings.getInstance(this).getLong("dmcs_idle_timeout_ms",
		        IDLE_TIMEOUT);
	}

	/**
	 * Cancels a pending idle alarm first, so it cannot mark the user idle after they have
	 * returned. The idle status is only reported when the flag was actually set.
	 */
	private void handleUserPresent() {
		Alarm alarm = getSendIdleAlarm();
		if (alarm.isStarted()) {
			alarm.stop();
		}
		if (isUserIdle()) {
			sendDeviceIdleStatusForConnections(false);
			setIsUserIdle(false);
		}
	}

	/**
	 * Built lazily and reused. When it fires, its runnable marks the user idle, reports it, and
	 * stops the alarm so that isStarted is false and the next screen-off can arm it again.
	 */
	private Alarm getSendIdleAlarm() {
		if (mSendIdleAlarm == null) {
			mSendIdleAlarm = new Alarm(this, "DMCS_IDLE_ALARM", new Runnable() {
				public void run() {
					setIsUserIdle(true);
					sendDeviceIdleStatusForConnections(true);
					mSendIdleAlarm.stop();
				}
			});
			mSendIdleAlarm.setAction("com.dorrevik.android.dmcs.intent.action.SEND_IDLE");
		}
		return mSendIdleAlarm;
	}

	/**
	 * Sets the flag before logging out, so an audit running at the same time logs out instead of
	 * creating a new endpoint.
	 */
	public void handleDeviceStorageLow() {
		setDeviceStorageLow(true);
		logoutAllSessions();
	}

	/**
	 * The main endpoint goes first. Application sessions are then logged out from a snapshot taken
	 * under the read lock, and their wrappers stay in the list.
	 */
	private void logoutAllSessions() {
		logoutAndRemoveMainEndpoint();
		try {
			mSessionsReadLock.lock();
			ArrayList<EndpointWrapper> currentConnections = new ArrayList<EndpointWrapper>(
			        mEndpointWrappers);
			for (EndpointWrapper endpoint : currentConnections) {
				endpoint.logout();
			}

		} finally {
			mSessionsReadLock.unlock();
		}
	}

	public Handler getHandler() {
	    return mHandler;
    }

	/**
	 * Clearing the field under mIpcLock makes later check-ins wait for a new endpoint again.
	 */
	private void logoutAndRemoveMainEndpoint() {
		synchronized (mIpcLock) {
			if (mMainEndpoint != null) {
				mMainEndpoint.logout();
				mMainEndpoint = null;
			}
		}
	}

	/**
	 * Clears the flag first, so the audit thread started next is allowed to create the main
	 * endpoint.
	 */
	public void handleDeviceStorageOk() {
		setDeviceStorageLow(false);
		mAccountsAndSettingsMonitor.asyncAuditMainConnection();
	}

	private void setDeviceStorageLow(boolean low) {
		synchronized (mIpcLock) {
			mDeviceStorageLow = low;
		}
	}

	private synchronized void setIsUserIdle(boolean idle) {
		mUserIsIdle = idle;
	}

	public synchronized boolean isUserIdle() {
		return mUserIsIdle;
	}

	private void sendDeviceIdleStatusForConnections(boolean isIdle) {
	}

	public void sendHeartbeatToServer() {
		// The field is copied once, so the null check and the call act on the same endpoint even
		// if another thread clears the field in between.
		AndroidEndpoint mainEndpoint = mMainEndpoint;
		if (mainEndpoint == null) {
			DLog.eTag("GTalkService", "sendHeartbeatToServer: main endpoint is null");
			return;
		}
		mainEndpoint.sendHeartbeatToServer();
	}

	/**
	 * Storage is the only condition checked, so this is true whenever storage is not flagged low.
	 */
	public boolean getIsOkToConnectToMcs() {
		return !getDeviceStorageLow();
	}

	public boolean getDeviceStorageLow() {
		synchronized (mIpcLock) {
			return mDeviceStorageLow;
		}
	}

	private Endpoint getAppEndpointForIntent(Intent intent) {
		return null;
	}

	private void createEndpointAndLogin(Account account) {
		return;
	}

	/**
	 * A null account returns before the notify at the end, so waiters then wake only by timeout. A
	 * negative port is only logged, and creation still goes ahead.
	 */
	private void maybeCreateMainEndpointAndLogin(Account account) {
		if (account == null) {
			DLog.d("createMainEndpoint: no account");
			return;
		}

		if (account.getPort() < 0) {
			DLog.d("createMainEndpoint: port is negative");
		}

		String userId = account.getUsername();
		synchronized (mIpcLock) {
			// An existing endpoint is kept while its account's username equals the account's. An
			// endpoint for a different user is logged out and replaced.
			if (mMainEndpoint == null
			        || !TextUtils.equals(mMainEndpoint.getAccount().getUsername(), userId)) {
				if (mMainEndpoint != null) {
					mMainEndpoint.logout();
				}
				DLog.d("createMainEndpoint");
				AndroidEndpoint endpoint = new AndroidEndpoint(this, account, mWorkerLooper);
				ReconnectManager rm = getReconnectManager();
				rm.setMainEndpoint(endpoint);
				// The reconnection timer is reset only when the manager's initial delay is 0.
				if (rm.getInitialDelay() == 0)
					rm.resetReconnectionTimer(false);
				endpoint.setConnectionError(0);
				endpoint.login();
				// Published only once login has queued the connect: a check-in that finds it queues
				// its bind behind the connect, not before it (where the bind found no connection).
				mMainEndpoint = endpoint;
			}
		}
		// Runs even when an existing endpoint was kept, waking any check-in or check-out waiting
		// on lock.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	private void createEndpointForAccount(Account account) {
		createEndpointAndLogin(account);
	}

	private AndroidEndpoint createEndpoint(Account account) {
		return null;
	}

	private AndroidEndpoint internalGetConnectionForUser(String userId) {
		return null;
	}

	private class AccountsAndSettingsMonitor extends BroadcastReceiver {

		AccountsAndSettingsMonitor() {

		}

		/**
		 * Each call starts a new thread. Concurrent audits serialize on mIpcLock, and the later
		 * one finds the same username and keeps the existing endpoint.
		 */
		private void asyncAuditMainConnection() {
			new Thread(new Runnable() {
				public void run() {
					DLog.d("##### asyncAuditMainConnection");
					if (getIsOkToConnectToMcs()) {
						Account account = Settings.getInstance(getApplicationContext())
						        .getDefaultAccount();
						maybeCreateMainEndpointAndLogin(account);
					} else {
						logoutAndRemoveMainEndpoint();
					}
				}
			}).start();
		}

		private void asyncRemoveObsoleteEndpoints() {
			new Thread(new Runnable() {
				public void run() {
					logoutAndRemoveObsoleteEndpoints();
				}
			}).start();
		}

		private void logoutAndRemoveObsoleteEndpoints() {
		}

		private Endpoint getOrCreateEndpoint(String account) {
			return null;
		}

		/**
		 * With background data enabled this triggers an audit. With it disabled, the main endpoint
		 * and every application session are logged out.
		 */
		private void handleBackgroundDataSettingChange() {
			if (isBackgroundDataEnabled()) {
				initializeConnection();
			} else {
				logoutAllSessions();
			}
		}

		private void logNoAccountError() {
		}

		public void accountMissing() {
			logNoAccountError();
		}

		public void authFailed(String account) {
		}

		public void authTokenFetched(String username, String token) {
		}

		public void fetchAuthTokenLater(String username) {
		}

		private void createEndpointForAccount(Account account) {
			createEndpointAndLogin(account);
		}

		/**
		 * Runs on the main thread. The storage-low and background-data branches log out
		 * synchronously here, while audits are handed to new threads.
		 */
		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_USER_PRESENT.equals(action)) {
				handleUserPresent();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				handleScreenOff();
			} else if (ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED.equals(action)) {
				handleBackgroundDataSettingChange();
			} else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
				handleDeviceStorageLow();
			} else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
				handleDeviceStorageOk();
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				handleConnectivityChanged(intent);
			} else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				handleAirplaneModeChanged(intent);
			} else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
				setIsDevicePluggedIn(true);
				// Power changes are signalled only when a main endpoint exists and has power
				// notifications enabled.
				if (mMainEndpoint != null && mMainEndpoint.isPowerNotificationEnabled()) {
					mMainEndpoint.maybeSendSignals();
				}
			} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				setIsDevicePluggedIn(false);
				if (mMainEndpoint != null && mMainEndpoint.isPowerNotificationEnabled()) {
					mMainEndpoint.maybeSendSignals();
				}
			} else if (Constants.ACCOUNT_SETTING_DMCS_LOGIN.equalsIgnoreCase(action)) {
				setDeviceStorageLow(false);
				mAccountsAndSettingsMonitor.asyncAuditMainConnection();
			}
		}
	}

	private boolean isBackgroundDataEnabled() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getBackgroundDataSetting();
	}

	/**
	 * Shares the service monitor with setIsUserIdle, isUserIdle and onCreate's polling wait.
	 */
	private void setIsDevicePluggedIn(boolean pluggedIn) {
		synchronized (this) {
			mPluggedIn = pluggedIn;
		}
	}

	public boolean isDevicePluggedIn() {
		synchronized (this) {
			return mPluggedIn;
		}
	}

	public ReconnectManager getReconnectManager() {
		return mReconnectManager;
	}

	/**
	 * Reentrant. Each call must be matched by doXMPPConnectionWriteUnlock on the same thread.
	 */
	public void doXMPPConnectionWriteLock() {
		mXMPPConnectionWriteLock.lock();
	}

	public void doXMPPConnectionWriteUnlock() {
		mXMPPConnectionWriteLock.unlock();
	}

	public void setXMPPConnection(XMPPConnection connection) {
		mXMPPConnection = connection;
	}

	/**
	 * A null argument is ignored. Removal takes the write lock, so it cannot run while
	 * logoutAllSessions is copying the list.
	 */
	public void removeConnection(EndpointWrapper session) {
		if (session == null) {
			return;
		}

		mSessionsWriteLock.lock();
		try {
			mEndpointWrappers.remove(session);
		} finally {
			mSessionsWriteLock.unlock();
		}
	}

	public XMPPConnection getXMPPConnection() {
		return mXMPPConnection;
	}

}
