/*
 * Decides when the main endpoint and any extra endpoints reconnect. networkStateChanged turns
 * connectivity broadcasts into actions: it records the network state, sets or clears a connection
 * error on the endpoints, and may trigger a retry, force one, or close the main connection.
 * setReconnectAlarm schedules one shared alarm whose callback reconnects endpoints pending a
 * reconnect, and grows the delay by the account's backoff multiplier up to its maximum. Delay
 * bounds come from the main endpoint's Account, so resetReconnectionTimer does nothing until
 * setMainEndpoint has been called. The endpoint list, alarm flag and alarm are guarded by the
 * instance monitor.
 */
package com.dorrevik.android.dmcs.dmservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;

import com.dorrevik.android.dmcs.DLog;
import com.dorrevik.android.dmservice.ConnectionState;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ReconnectManager {
	private long mLastNetworkBroadcastTs;
	/**
	 * Delay in ms for the next alarm; starts at mInitialReconnectDelay and grows on each
	 * setReconnectAlarm call.
	 */
	private long mReconnectDelay;
	/**
	 * Wall-clock time (System.currentTimeMillis) of the first network loss since the last clear; 0
	 * means none recorded.
	 */
	private long mLastMobileNetworkOutageTs;
	/**
	 * elapsedRealtime of the last Wi-Fi disconnect broadcast, or 0 after Wi-Fi connects; read by
	 * checkThrottleReconnect.
	 */
	private long mWifiDisconnectedTimeStamp;
	private Alarm mReconnectAlarm;

	/**
	 * True from setReconnectAlarm until cancelReconnectAlarm; read and written under the instance
	 * monitor.
	 */
	private boolean mReconnectAlarmSet;
	/**
	 * Set while the main endpoint routes over the mobile high-priority interface; broadcasts are
	 * then ignored as long as the main endpoint stays connected.
	 */
	private boolean mInMobileHipriorityMode;

	/**
	 * True only while the last stored state is SUSPENDED; it blocks the normal retry path in
	 * networkStateChanged.
	 */
	private boolean mNetworkSuspended = false;
	private boolean mLastNetworkAvailable;
	private NetworkInfo.State mNetworkState = NetworkInfo.State.UNKNOWN;

	/**
	 * Randomized starting delay in ms, recomputed by resetReconnectionTimer as the account's
	 * minimum plus a random variant.
	 */
	private long mInitialReconnectDelay;
	private long mMaxReconnectDelay;
	private double mReconnectBackoffRateMultiplier;

	private Context mContext;
	private ConnectivityManager mConnectivityManager;

	private Object mLock = new Object();

	private Random mRandomGenerator = new Random(System.currentTimeMillis());

	/**
	 * Keep track of all the networks state change per interface for Google
	 * connectivity
	 */
	int mNetworkType;
	int mLastInetReportNetworkType;
	int mLastInetReportStatus;
	boolean mLastInetReportSuccessful;
	long mLastInetReportTs;// The timestamp of the last Google inet
							// connectivity report

	NetworkInfo.State mNotifyNetworkState = NetworkInfo.State.UNKNOWN;
	int mNotifyNetworkType;

	/**
	 * The main connection and the other connections with logged users.
	 */
	private Endpoint mMainEndpoint;
	/**
	 * Endpoints besides the main one; changed and iterated under the instance monitor.
	 */
	private List<Endpoint> mEndpoints = new ArrayList<Endpoint>();

	/**
	 * Constructor
	 */
	public ReconnectManager(Context context) {
		mContext = context;
		// Must be set before initConnectionState, which polls it for the active network.
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		clearNetworkOutageTimestamp();

		initConnectionState();
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		int networkType = 0;
		if (info !=null ) {
			networkType = info.getType();
		}

		this.reportInetCondition(false, networkType);
		// initialize the reconnect timer
		resetReconnectionTimer(false);

		// setup the reconnect alarm.
		mReconnectAlarm = new Alarm(mContext, "DMCS_CONN_ALARM", new Runnable() {
			@Override
			public void run() {
				handleAlarmCallback();

			}
		});
		mReconnectAlarm.setAction("com.dorrevik.android.dmcs.intent.action.DMCS_RECONNECT");
	}

	/**
	 * Helper method to decide when the system should try to reconnect based on
	 * the significance of network state broadcast
	 */
	private boolean checkThrottleReconnect(long wifiDisconnectedTimeStamp, long airplaneModeTurnedOffTimeStamp) {
		boolean newNetworkConnected = false;

		long now = SystemClock.elapsedRealtime();

		// Both timestamps are elapsedRealtime ms. Example: Wi-Fi dropped 5000 ms ago gives 5000 <=
		// 20000, so the throttle runs and false is returned; a timestamp of 0 counts as long past
		// once the device has been up more than 20 s.
		boolean isWifiThrottleTimerRunning = (now - wifiDisconnectedTimeStamp) <= 20000;

		// Airplane mode turned off within the last 60000 ms also throttles.
		boolean isAirplaneThrottleTimerRunning = (now - airplaneModeTurnedOffTimeStamp) <= 60000;

		newNetworkConnected = !isWifiThrottleTimerRunning && !isAirplaneThrottleTimerRunning;

		return newNetworkConnected;
	}

	/**
	 * Alarm callback method. Attempts to connect to the server.
	 */
	private void handleAlarmCallback() {
		// The alarm is shared: one endpoint that is not open and pending a reconnect cancels it
		// for all, though later endpoints in the same run can still connect.
		runTaskForEndpoints(new EndpointTask() {
			@Override
			public void run(Endpoint endpoint, int networkAvailable) {
				boolean isSessionOpen = endpoint.isSessionOpen();
				final ConnectionState state = endpoint.getConnectionState();
				if (isSessionOpen && state.isPendingReconnect()) {
					endpoint.connect();
				} else {
					DLog.dTag("DMCS:Conn", "cancel reconnect alarm for connection " + endpoint.getUsername()
							+ ", isSessionOpen=" + isSessionOpen + ", conn_state=" + state);

					// cancel the reconnect alarm so that the system will not
					// call this alarm back repeatedly.
					cancelReconnectAlarm();
				}
			}
		}, 0);
	}

	/**
	 * Cancel the reconnect alarm.
	 */
	public void cancelReconnectAlarm() {
		synchronized (this) {
			// Checking the flag makes repeat calls harmless; stop is called only on an alarm this
			// manager marked as set.
			if (mReconnectAlarmSet) {
				mReconnectAlarmSet = false;
				mReconnectAlarm.stop();
			}
		}
	}

	/**
	 * Method is used to check the current active network and get its
	 * availability
	 */
	public boolean pollNetworkAvailable() {
		// A null active network means no connectivity; the state is then stored as DISCONNECTED
		// with type -1.
		NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
		if (ni !=null) {
			mLastNetworkAvailable = true;
			setInternalNetworkState(ni.getState(), ni.getType());
		} else {
			mLastNetworkAvailable = false;
			setInternalNetworkState(NetworkInfo.State.DISCONNECTED, -1);
		}
		return mLastNetworkAvailable;
	}

	/**
	 * Stores the values networkStateChanged compares against to ignore broadcasts that change
	 * nothing.
	 */
	private void setInternalNetworkState(NetworkInfo.State state, int networkType) {
		mNetworkSuspended = (state == NetworkInfo.State.SUSPENDED);
		mNetworkState = state;
		mNetworkType = networkType;

	}

	/**
	 * networkAvailable is passed through unchanged: retryConnection passes 1 when forced,
	 * setConnectionError passes the error code.
	 */
	interface EndpointTask {
		void run(Endpoint c, int networkAvailable);
	}

	private void runTaskForEndpoints(EndpointTask task, int networkAvailable) {
		Endpoint mainEndpoint = getMainEndpoint();
		if (mainEndpoint == null) {
			DLog.dTag("DMCS:Conn", "runTaskForEndpoints: mainEndpoint not found, bail");
			return;
		}
		// The main endpoint runs first, outside the lock; the others run while holding the
		// instance monitor, so addConnection and removeConnection wait for them.
		task.run(mainEndpoint, networkAvailable);
		synchronized (this) {
			// The list is copied unless it holds exactly one endpoint; an empty list gives an
			// empty copy and no extra runs.
			if (mEndpoints.size() != 1) {
				/*
				 * create a copy of the list to avoid
				 * java.util.ConcurrentModificationException
				 */
				List<Endpoint> endpointsCopy = new ArrayList<Endpoint>(mEndpoints);
				for (Endpoint c : endpointsCopy) {
					task.run(c, networkAvailable);
				}
			} else {
				task.run(mEndpoints.get(0), networkAvailable);
			}
		}
	}

	private Endpoint getMainEndpoint() {
		return mMainEndpoint;
	}

	public void resetReconnectionTimer(boolean isLongdelay) {
		Endpoint mainEndpoint = getMainEndpoint();
		// Returns early because the delay bounds come from the main endpoint's Account; at
		// construction none is set yet.
		if (mainEndpoint == null) {
			return;
		}
		// Skipped while the delay is positive and still equals the initial one, so the same random
		// start is kept until backoff has grown it. Example: minimum 5000 and variant 10000 give
		// an initial delay from 5000 to 14999 ms; nextInt throws IllegalArgumentException if the
		// variant is not positive.
		if (!(mReconnectDelay > 0 && mReconnectDelay == mInitialReconnectDelay)) {
			Account account = mainEndpoint.getAccount();
			if (isLongdelay) {
				mInitialReconnectDelay = account.getMinReconnectDelayLong() +

				mRandomGenerator.nextInt(account.getReconnectVariantLong());
			} else {
				mInitialReconnectDelay = account.getMinReconnectDelayShort() +

				mRandomGenerator.nextInt(account.getReconnectVariantShort());
			}

			mMaxReconnectDelay = account.getMaxReconnectDelay();
			mReconnectBackoffRateMultiplier = account.getReconnectBackoffRateMultiplier();
			mReconnectDelay = mInitialReconnectDelay;
		}
	}

	public void networkStateChanged(final NetworkInfo info, long lastAirplaneModeTurnedOnTs,
			long lastAirplaneModeTurnedOffTs) {
		// A null info is treated as a DISCONNECTED broadcast of type -1.
		int notifyNetType = (info == null ? -1 : info.getType());
		NetworkInfo.State notifyNetState = (info == null ? NetworkInfo.State.DISCONNECTED : info.getState());
		// The broadcast may describe a network other than the active one, so the active network is
		// read separately.
		NetworkInfo curNI = mConnectivityManager.getActiveNetworkInfo();

		int activeNetType = -1;
		mLastNetworkBroadcastTs = SystemClock.elapsedRealtime();
		mNotifyNetworkState = notifyNetState;
		mNotifyNetworkType = notifyNetType;

		if (curNI != null) {
			mLastNetworkAvailable = true;
			activeNetType = curNI.getType();
		} else {
			mLastNetworkAvailable = false;
		}

		Endpoint mainEndpoint = getMainEndpoint();
		if (mainEndpoint == null) {
			reportInetCondition(false);
		}else{
			final ConnectionState connectionState = mainEndpoint.getConnectionState();
			if (notifyNetType == ConnectivityManager.TYPE_MOBILE_HIPRI) {
				// the mobile hipri can still be connected while on wifi when data connection is enabled
				if (notifyNetState == NetworkInfo.State.CONNECTED) {
					// High-priority routing is tried only while the active network is mobile or
					// WiMAX; its result decides whether later broadcasts are ignored.
					if (activeNetType == ConnectivityManager.TYPE_MOBILE || activeNetType == ConnectivityManager.TYPE_WIMAX) {
						mInMobileHipriorityMode = mainEndpoint.ensureRouteOverMobileHipriNetworkInterface();
						if (mInMobileHipriorityMode) {
							DLog.d("networkStateChanged for MOBILE_HIPRI: set MOBILE_HIPRI=true");
						} else {
							DLog.d("networkStateChanged for MOBILE_HIPRI: MOBILE_HIPRI=false, ensureRouteOverMobileHipriNetworkInterface() failed");
						}
					}
				} else if (notifyNetState == NetworkInfo.State.DISCONNECTED) {
					DLog.d("networkStateChanged: MOBILE_HIPRI disconnected");
					mInMobileHipriorityMode = false;
				}
			} else if (notifyNetType == ConnectivityManager.TYPE_WIFI) {
				if (notifyNetState == NetworkInfo.State.DISCONNECTED) {
					// This timestamp holds off mobile reconnects for 20000 ms after a Wi-Fi loss
					// through checkThrottleReconnect.
					mWifiDisconnectedTimeStamp = SystemClock.elapsedRealtime();
				} else if (notifyNetState == NetworkInfo.State.CONNECTED) {
					mWifiDisconnectedTimeStamp = 0;
				}
			}
			if (mLastNetworkAvailable) {
				if (mInMobileHipriorityMode) {
					// Only a still-connected main endpoint keeps the high-priority mode; otherwise
					// the mode is dropped and the broadcast handled normally.
					if (mainEndpoint.isConnected()) {
						DLog.d("networkStateChanged: active_net_type=" + activeNetType + ", current_net_type="
								+ mNetworkType + ", in MOBILE_HIPRI, ignore");
						return;
					}
					DLog.d("networkStateChanged: reset MOBILE_HIPRI to false");
					mInMobileHipriorityMode = false;
				}

				NetworkInfo.State curNetState = curNI.getState();
				boolean mainIsConnecting = connectionState.getState() == 2;
				boolean mainIsConnected = (mainEndpoint == null ? false : mainEndpoint.isConnected());
				// A broadcast that changes neither the active type nor its state is ignored when
				// the main endpoint is connected or its state is 2.
				if ((mainIsConnecting || mainIsConnected) && curNetState == mNetworkState
						&& activeNetType == mNetworkType) {
					DLog.d("### networkStateChanged: "
							+ "active and curr network type/state are the same(" + activeNetType + "/" + curNetState
							+ "), ignore");
					// make sure the lastInetReportTs is set
					if (mainIsConnected) {
						this.reportInetCondition(true);
					}
					return;
				}

				setInternalNetworkState(curNI.getState(), curNI.getType());

				// only throttle Mobile network
				boolean newNetworkConnected = false;
				// newNetworkConnected can become true only on a WAN network. Example: Wi-Fi
				// becomes active, newNetworkConnected stays false, and the else branch forces a
				// retry.
				if (isWanMobileNetwork(activeNetType)) {
					newNetworkConnected = checkThrottleReconnect(mWifiDisconnectedTimeStamp,
							lastAirplaneModeTurnedOffTs);
				}

				// a network is available again, so clear a pending network error
				if (mainEndpoint.getConnectionError().getError() == 1) {
					setConnectionError(0);
				}

				// only retry connection if mainEndpoint is not connected
				// and
				// a new network is connected and confirmed and
				// we are not throttling the network connection
				if (!mainIsConnected && newNetworkConnected && !mNetworkSuspended) {
					if (connectionState.getState() == 1) {
						// a mobile outage longer than the short downtime
						// selects the long reconnect delay
						int delayTimeIndex = -1; // shortDelayTime

						// The outage time is wall-clock ms. Example: lost 90000 ms ago with a
						// short downtime of 60000 gives delayTimeIndex 1 and the long delay.
						if (isWanMobileNetwork(activeNetType) && mLastMobileNetworkOutageTs != 0L) {
							long diffTime = System.currentTimeMillis() - mLastMobileNetworkOutageTs;

							if (diffTime > mainEndpoint.getAccount().getShortNetworkDowntime()) {
								delayTimeIndex = 1;// longDelayTime
								DLog.d("networkStateChanged: mLastMobileNetworkOutageTs=" + mLastMobileNetworkOutageTs
										+ ", diff=" + diffTime + ", use long delay");
							}
						}

						// delayTimeIndex is only -1 or 1, so this picks the short or the long
						// delay.
						resetReconnectionTimer((delayTimeIndex <= 0) ? false : true);

						// Trigger a reconnection
						retryConnection(false);

					}
					// Cleared whether or not the state check passed, so the next outage starts a
					// fresh measurement.
					clearNetworkOutageTimestamp();
				} else {
					// otherwise force a retry
					this.retryConnection(true);
					// Resets to a short delay unless no backoff has happened since the last reset.
					resetReconnectionTimer(false);
				}
			} else {
				setInternalNetworkState(NetworkInfo.State.DISCONNECTED, -1);
				// Only the first loss is timed, so the outage spans repeated disconnect
				// broadcasts.
				if (mLastMobileNetworkOutageTs == 0L) {

					// an outage shortly after airplane mode was turned on
					// is not recorded
					boolean duringAirplaneMode = (notifyNetState == NetworkInfo.State.DISCONNECTED && lastAirplaneModeTurnedOnTs > 0 && (android.os.SystemClock
							.elapsedRealtime() - lastAirplaneModeTurnedOnTs) < 20000);
					// A DISCONNECTED broadcast within 20000 ms of airplane mode turning on is not
					// recorded, so it cannot select the long delay later.
					if (!duringAirplaneMode) {
						mLastMobileNetworkOutageTs = System.currentTimeMillis();
					}
				}
				// Every endpoint gets error 1, and a logged-in main endpoint is force-closed since
				// no network is left.
				setConnectionError(1);
				if (mainEndpoint.getConnectionState().isLoggedIn()) {
					mainEndpoint.forceCloseConnection();
				}
			}
		}

	}

	/*
	 * Retry the connection of every endpoint; a forced retry asks the
	 * endpoints to reconnect immediately.
	 */
	public void retryConnection(final boolean forced) {
		EndpointTask task = new EndpointTask() {
			@Override
			public void run(Endpoint endpoint, int networkAvailable) {
				// A forced retry passes networkAvailable 1, which becomes reregister true.
				boolean reregister = (networkAvailable != 0);
				DLog.d("retryConn: now=" + reregister);

				// reset connection error first before start a new connection
				endpoint.setConnectionError(0);

				// close the connection of a logged in user before retrying
				if (endpoint.getConnectionState().isLoggedIn()) {
					// A logged-in endpoint is closed first so the retry starts from a closed
					// connection.
					endpoint.closeConnection(false, false, true);
				}

				endpoint.retryConnection(reregister);
			}
		};
		int networkAvailable = (forced ? 1 : 0);

		runTaskForEndpoints(task, networkAvailable);
	}

	private void setConnectionError(final int error) {
		runTaskForEndpoints(new EndpointTask() {
			@Override
			public void run(Endpoint c, int networkAvailable) {
				// The error code also arrives as networkAvailable, which this task ignores.
				c.setConnectionError(error);
			}
		}, error);
	}

	public synchronized void removeConnection(Endpoint endpoint) {
		// The main endpoint is cleared rather than removed from the list.
		if (endpoint == mMainEndpoint) {
			this.setMainEndpoint(null);
		} else {
			mEndpoints.remove(endpoint);
		}
	}

	public void setMainEndpoint(Endpoint endpoint) {
		mMainEndpoint = endpoint;
	}

	/**
	 * Schedule a reconnect if necessary. This function is safe to call multiple
	 * times as it won't start a retry if one is already scheduled.
	 */
	public synchronized void setReconnectAlarm() {
		// keep the previous reconnect alarm if it is still pending
		if (mReconnectAlarmSet) {
			// A pending alarm whose next time is still ahead is kept; one whose time has passed is
			// rescheduled.
			long curTime = SystemClock.elapsedRealtime();
			long nextAlarm = getReconnectTime();
			if (nextAlarm >= curTime) {
				return;
			}
		}

		mReconnectAlarmSet = true;

		// When the last connection succeeded and stayed up long enough, backoff restarts from the
		// initial delay.
		boolean lastStaysAliveForLong = shouldResetReconnectTimer();
		if (lastStaysAliveForLong) {
			resetReconnectionTimer(false);
		}
		DLog.d("setReconAlarm: retry in " + (mReconnectDelay / 1000) + "s");
		// The alarm is started only if idle, but the delay below grows on every call that gets
		// this far.
		if (!mReconnectAlarm.isStarted()) {
			mReconnectAlarm.initAlarm();
			mReconnectAlarm.setTimer(mReconnectDelay);
			mReconnectAlarm.start();
		}

		// Example: delay 10000, multiplier 2.0, maximum 60000 gives 10000, 20000, 40000, then
		// 60000 for every later alarm; the product is truncated to a long.
		mReconnectDelay *= mReconnectBackoffRateMultiplier;
		if (mReconnectDelay >= mMaxReconnectDelay) {
			mReconnectDelay = mMaxReconnectDelay;
		}
	}

	private boolean shouldResetReconnectTimer() {
		Endpoint endpoint = getMainEndpoint();
		boolean lastStaysAliveForLong = false;
		if (endpoint == null) {
			Log.e("GTalkService", "[ReconnectMgr] shouldResetReconnectTimer: no connection!");
		} else {
			boolean lastAttemptSuccess = endpoint.getLastConnectionAttemptSuccessful();
			boolean remainedConnectedLongEnough = endpoint.wasLastConnectionRemainConnectedForLongEnough();
			lastStaysAliveForLong = lastAttemptSuccess && remainedConnectedLongEnough;

			if (!lastStaysAliveForLong) {
				DLog.d("shouldResetReconnectTimer: lastConnectionWasOfMininumDuration=" + remainedConnectedLongEnough
						+ ", lastAttemptSuccessful=" + lastAttemptSuccess);
			}
		}
		return lastStaysAliveForLong;
	}

	public void reportInetCondition(boolean inetSuccessful) {
	}

	public void reportInetCondition(boolean inetSuccessful, int notifyNetType) {
	}

	public void initConnectionState() {
		pollNetworkAvailable();
	}

	private boolean isWanMobileNetwork(int activeNetType) {
		// Every type other than Wi-Fi, Bluetooth and Ethernet counts as WAN, including -1 for no
		// network.
		if (activeNetType == ConnectivityManager.TYPE_WIFI //
				|| activeNetType == ConnectivityManager.TYPE_BLUETOOTH //
				|| activeNetType == ConnectivityManager.TYPE_ETHERNET//
		) {
			return false; // not a WAN connection
		}

		return true; // WAN connection
	}

	private void clearNetworkOutageTimestamp() {
		mLastMobileNetworkOutageTs = 0L;
	}

	public NetworkInfo.State getNetworkState() {
		return mNetworkState;
	}

	public int getNetworkType() {
		return mNetworkType;
	}

	public boolean getLastNetworkAvailable() {
		return mLastNetworkAvailable;
	}

	public long getReconnectTime() {
		// setReconnectAlarm compares this with elapsedRealtime to decide whether a pending alarm
		// is still ahead.
		return mReconnectAlarm.getNextAlarmTime();
	}

	public boolean isNetworkAvailable() {
		// Unlike pollNetworkAvailable, this stores no state.
		NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
		return ni != null;
	}

	public void addConnection(Endpoint endpoint) {
		synchronized (this) {
			mEndpoints.add(endpoint);
		}
	}

	public void clearReconnectAlarm() {
		synchronized (this) {
			mReconnectAlarm.clearAlarm();
		}
	}

	public long getInitialDelay() {
		return mInitialReconnectDelay;
	}

}
