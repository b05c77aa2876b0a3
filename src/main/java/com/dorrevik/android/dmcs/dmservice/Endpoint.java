package com.dorrevik.android.dmcs.dmservice;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.dorrevik.android.dmcs.DLog;
import com.dorrevik.android.dmcs.DmContract;
import com.dorrevik.android.dmcs.L;
import com.dorrevik.android.dmcs.Settings;
import com.dorrevik.android.dmcs.dmservice.service.DmcsService;
import com.dorrevik.android.dmcs.dmservice.service.EndpointWrapper;
import com.dorrevik.android.dmservice.ConnectionError;
import com.dorrevik.android.dmservice.ConnectionState;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Responsible for handling low-level connection stuff.
 *
 * This class contains the logic needed for handling connections, while
 * delegating the protocol specific parts to its subclasses.
 */
public abstract class Endpoint implements PacketSender, ConnectionListener {
  public Context mContext;
  public static class ConnectionEvent {
    protected long mTimestamp;
    ConnectionEvent() {
      mTimestamp = System.currentTimeMillis();
    }

    void dump(PrintWriter pw) {
      Time t = new Time();
      t.set(mTimestamp);
      // The time is printed as local HH:MM:SS followed by a separator; subclasses append their
      // details after it.
      pw.print(t.format("%H:%M:%S: "));
    }
  }

  private static class ConnectionStateEvent extends ConnectionEvent {
    protected int mState;

    ConnectionStateEvent(int state) {
      mState = state;
    }

    void dump(PrintWriter pw) {
      super.dump(pw);
      pw.print(ConnectionState.toString(mState));

    }
  }

  private static final String TAG = "DMCS:Conn";
  /** The time stamp of the last login attempt. */
  private long mLastLoginAttemptTimeStamp;
  /** Endpoint JID. */
  private String mJid;

  /** Endpoint jid resource. */
  private String mJidResource;
  /** Reference to the service. */
  protected final DmcsService mService;

  /** Packet-Listener for MCS-specific index request/response packets. */
  protected IQPacketManager mIqPacketManager;
  /** Packet-Listener for MCS-specific data message packets. */
  protected DataMessageManager mDataMessageManager;
  /** Wakelock for async net operations. */
  protected PowerManager.WakeLock mAsyncConnWakeLock;
  /** Wakelock for synchronous net operations. */
  protected PowerManager.WakeLock mSimpleWakeLock;
  /** Android system's power manager. */
  private PowerManager mPowerManager;

  protected Settings mSettings;
  /** Handler for processing async messages. */
  protected Handler mAsyncMessageHandler;

  /** Timer for clearing the wakelock. */
  private ClearWakeLockTimer mClearWakeLockTimer = new ClearWakeLockTimer();

  /** Query map to the settings database. */
  protected DmContract.AccountSettings.QueryMap mSettingsQueryMap;

  /** XMPPConnection to talk to the IM connection manager. */
  protected XMPPConnection mConnection = null;

  protected ConnectionState mConnectionState = new ConnectionState(0);
  /** Current error of the connection. */
  protected ConnectionError mConnectionError = new ConnectionError(0);
  /** Handler for processing messages in the main thread. */
  protected Handler mServiceHandler;
  /** The wrapper of this endpoint. */
  private EndpointWrapper mConnectionWrapper;

  /** Whether the session is open. */
  protected boolean mOpened;

  /** Tag for the acquire/release of the async wakelock. */
  protected String mAsyncWakelockTag;
  /** Whether the last connection attempt was successful. */
  protected boolean mLastConnectionAttemptSuccessful = true;

  /**
   * Account: encapsulates all "account specific parameters" such as the username,
   * auth token &c.
   */
  protected Account mAccount;

  /**
   * The number of times AUTH_EXPIRED error has been detected before it
   * actually succeeds a connection verification.
   */
  private int mAuthExpiredCount;

  /** Number of times the clear-wakelock timer has fired. */
  private int mClearWakeLockTimerFiredCount;

  /** Last connect attempt. */
  private long mLastConnectAttemptTs;

  /** XMPP specific error. */
  class MissingAuthTokenError extends XMPPError {
    public MissingAuthTokenError(int code, String message) {
      super(code, message);
    }
  }
  /** Lock for closing the connection. */
  private Object mConnectionClosedLock = new Object();

  /** Current history of connections. */
  private ArrayList<ConnectionLifeCycle> mConnectionHistory = new ArrayList<ConnectionLifeCycle>();

  /** Life cycle of current connection. */
  private ConnectionLifeCycle mCurrentConnectionCycle;

  /**
   * Connection event of a special type such as login or logout.
   **/
  public static class SpecialConnectionEvent extends ConnectionEvent {
    public static final int UNKNOWN = 0;
    public static final int HEARTBEAT_TIMEOUT = 1;
    public static final int IM_LOGIN = 2;
    public static final int IM_LOGOUT = 3;
    public static final int LOGIN = 4;
    public static final int LOGOUT = 5;

    private int mEventType;
    public SpecialConnectionEvent(int eventType) {
      mEventType = eventType;
    }

    @Override
    public String toString() {
      String event;
      switch (mEventType) {
        case HEARTBEAT_TIMEOUT:
          event = "HEARTBEAT TIMEOUT";
          break;
        case IM_LOGIN:
          event = "IM LOGIN";
          break;
        case IM_LOGOUT:
          event = "IM LOGOUT";
          break;
        case LOGIN:
          event = "LOGIN";
          break;
        case LOGOUT:
          event = "LOGOUT";
          break;
        case UNKNOWN:
        default:
          event = "UNKNOWN";
      }
      return event;
    }
  }

  /**
   * Special connection event for when connection is made.
   **/
  private static class ConnectionMadeEvent extends ConnectionStateEvent {
    private boolean mPresenceIsAvailable = false;
    private boolean mPresenceIsInvisible = false;
    private int mPresenceShow = 0;
    private String mHostIpAddress;

    ConnectionMadeEvent(int state, Object presence,
        String host) {
      super(state);
      mHostIpAddress = host;
    }

    @Override
    void dump(PrintWriter pw) {
      super.dump(pw);
      String p;
      // The label is UNAVAILABLE unless presence is available, and then INVISIBLE or AWAY.
      if (!mPresenceIsAvailable) {
        p = "UNAVAILABLE";
      } else {
        p = mPresenceIsInvisible ? "INVISIBLE" : "AWAY";
      }
      pw.print(", " + p);
      if (mHostIpAddress != null) {
        pw.print(", host=" + mHostIpAddress);
      }
    }
  }

  /**
   * Special connection event for socket connection has been closed.
   *
   * Contains the reason why the connection was closed.
   **/
  private static class ConnectionClosedEvent extends ConnectionEvent {
    private int mError;

    ConnectionClosedEvent(int error) {
      mError = error;
    }

    @Override
    void dump(PrintWriter pw) {
      super.dump(pw);
      pw.print("CONN_CLOSED, " + ConnectionError.toString(mError));
    }
  }

  /**
   * Special event for a pending connection attempt.
   **/
  private static class PendingConnectEvent extends ConnectionStateEvent {
    private int mError; // connection error
    private long mReconnectDelta; // delta in seconds
    private boolean mNetworkAvailable;
    private int mBroadcastNetworkState;
    private int mBroadcastNetworkType;

    PendingConnectEvent(int state, int error, NetworkInfo.State bcState,
        int bcType, boolean networkAvailable, long reconnectTime) {
      super(state);
      mError = error;
      // Seconds until the reconnect alarm, for example an alarm 30 000 ms ahead gives 30, printed
      // as "00:30". A past or zero alarm time is not printed.
      mReconnectDelta = (reconnectTime - SystemClock.elapsedRealtime()) / 1000L;
      mNetworkAvailable = networkAvailable;
      // A null broadcast state is stored as the UNKNOWN ordinal so dump always has a number.
      mBroadcastNetworkState = (bcState == null) ? NetworkInfo.State.UNKNOWN.ordinal() : bcState.ordinal();
      mBroadcastNetworkType = bcType;
    }

    @Override
    void dump(PrintWriter pw) {
      super.dump(pw);
      pw.print(", " + ConnectionError.toString(mError));
      pw.print(", netAvail=" + mNetworkAvailable);
      pw.print(", netstateBC=" + mBroadcastNetworkType + "/"
          + mBroadcastNetworkState);
      if (mReconnectDelta > 0) {
        pw.print(", recon in " + DateUtils.formatElapsedTime(mReconnectDelta));
      }
    }
  }

  /**
   * A class to encapsulate the events of a physical socket connection
   * between the client and the server, and the amount of time the
   * connection was up for.
   **/
  private class ConnectionLifeCycle {
    List<ConnectionEvent> mConnectionEvents;

    /** The duration of the connection I represent, in milliseconds. */
    long mConnectionUptime;

    public ConnectionLifeCycle() {
      mConnectionEvents = new ArrayList<ConnectionEvent>();
    }

    void appendConnectionEvent(ConnectionEvent event) {
      mConnectionEvents.add(event);
    }
  }

  /** Record the connection time stamp. */
  private long mConnectionStartTime;

  /** Total number of connections made. */
  private int mNumConnectionsMade = 0;

  /** Total number of connections attempted to be made. */
  private int mNumConnectionsAttempted = 0;

  /** Record all connection durations. */
  private Vector<Long> mConnectionDurations = new Vector<Long>();

  /** The minimum connection duration in seconds to consider it a valid connection. */
  private static final int MIN_RECONNECT_DURATION = 10;

  public Endpoint(DmcsService service, Looper looper) {
    mService = service;
    mContext=service;
    mSettings=Settings.getInstance(mContext);
    mServiceHandler = mService.getHandler();
    // The handler runs on the given looper's thread, which is where connect, close and logout
    // messages are processed.
    mAsyncMessageHandler = new EndpointMessageHandler(this, looper);
  }

  private void logv(String msg) {
    DLog.d(TAG, msg);
  }

  private void addConnectionClosedEvent(int error) {
    logv("addConnectionClosedEvent: mError=" + error);
    synchronized (mConnectionHistory) {
      ConnectionClosedEvent event = new ConnectionClosedEvent(error);
      mCurrentConnectionCycle.appendConnectionEvent(event);
      // With no recorded start time the uptime is 0, which routes the close to logConnectionEvent
      // below instead of logConnectionClosed.
      long upTime = (mConnectionStartTime == 0) ? 0L : SystemClock.elapsedRealtime() - mConnectionStartTime;
      mCurrentConnectionCycle.mConnectionUptime = upTime;

      if (mCurrentConnectionCycle.mConnectionUptime <= 0) {
        // This indicated an issue that mConnectionStartTime is not recorded
        // properly.
        logv("Endpoint addConnectionClosedEvent: connection uptime is " +
            mCurrentConnectionCycle.mConnectionUptime + ", mConnectionStartTime=" +
            mConnectionStartTime);
      }
      // Now create a new live cycle for the next connection
      mCurrentConnectionCycle = new ConnectionLifeCycle();
      mConnectionHistory.add(mCurrentConnectionCycle);
      if (mConnectionHistory.size() > getMaxConnectionHistoryRecords()) {
        mConnectionHistory.remove(0);
      }

      int connectionUptime = 0;
      if (upTime > 0) {
        // Milliseconds to whole seconds, for example 125 500 ms gives 125.
        connectionUptime = (int) (upTime / 1000L);
      } else {
        connectionUptime = 0;
      }
      NetworkInfo.State state = mService.getReconnectManager().getNetworkState();
      int networkType = mService.getReconnectManager().getNetworkType();
      if (upTime > 0) {
        logConnectionClosed(error, networkType, connectionUptime);
      } else {
        logConnectionEvent(1, getConnectionState().getState(), error, state.ordinal());
      }
    }
  }

  @Override
  public void connectionClosedOnError(int connectionId, Exception e) {
    // Errors 1, 5 and 6 already set on the endpoint win over the exception. Otherwise an XMPPError
    // is translated, a "host-unknown" stream error gives 3, an IOException gives 2 and any other
    // non-XMPP exception gives 10. An XMPPException with neither keeps the current error.
    int error = getConnectionError().getError();
    // errors 1, 5 and 6 are kept as they are
    if (error != 1 && error != 6 && error != 5) {
      if (e instanceof XMPPException) {
        XMPPException xmppException = (XMPPException) e;
        XMPPError xmppError = xmppException.getXMPPError();
        Throwable wrapped = xmppException.getWrappedThrowable();
        DLog.d("GTalkService/c", "connectionClosedOnError: xmppError = " + xmppError + ", ex=" + wrapped);
        if (xmppError != null) {
          error = translateXMPPError(xmppError);
        } else {
          StreamError streamError = xmppException.getStreamError();
          if (streamError != null && "host-unknown".equals(streamError.getCode())) {
            error = 3;
          }
        }
      } else if (e instanceof IOException) {
        error = 2;
      } else {
        error = 10;
      }
    }
    // The close runs on the async handler thread (message 500, arg1 = error, arg2 = connection
    // id), not on the caller's thread.
    sendConnectionClosedMessage(connectionId, error);
  }

  public DmcsService getService() {
    return mService;
  }

  protected void logConnectionEvent(int connEvent, int level, int error, int netState) {
  }

  protected void logConnectionClosed(int error, int netState, int seconds) {
  }

  private int getMaxConnectionHistoryRecords() {
    return 10;
  }

  public synchronized ConnectionState getConnectionState() {
    return mConnectionState;
  }

  public synchronized ConnectionError getConnectionError() {
    return mConnectionError;
  }

  public synchronized XMPPConnection getConnection() {
    return mConnection;
  }

  /**
   * Releases the asynchronous connection wakelock.
   *
   * Note that besides toggling the async wakelock, this method also cancels
   * the pending clear-wakelock timer.
   */
  public void releaseAsyncWakeLock() {
    // Locking on the wakelock object keeps a release from interleaving with an acquire and its
    // timer post.
    synchronized (mAsyncConnWakeLock) {
      if (mAsyncConnWakeLock.isHeld()) {
        mAsyncConnWakeLock.release();
      }
      mServiceHandler.removeCallbacks(mClearWakeLockTimer);
    }
  }

  /**
   * Sends an MCS packet over the connection.
   *
   * @param packet  The packet string.
   */
  @Override
  public boolean sendPacketOverMcsConnection(Packet packet) {
    XMPPConnection conn = getConnection();
    // A missing connection throws instead of returning false; whenever this method returns, the
    // value is true.
    if (conn == null) {
      throw constructException(null);
    }
    try {
      conn.sendPacket(packet);
      return true;
    } catch (IllegalStateException e) {
      throw constructException(e.getMessage());
    }
  }

  /**
   * Sends an MCS packet over the connection.
   */
  public boolean sendPacket(Packet packet) {
    return sendPacket(packet, true);
  }

  public boolean sendPacket(Packet packet, boolean trackBandwidth) {
    return sendPacketOverMcsConnection(packet);
  }

  private IllegalStateException constructException(String s) {
    StringBuilder sb = new StringBuilder();
    sb.append("user=").append(getUsername()).append(", ");
    if (s != null || mConnection != null) {
      sb.append(s);
    } else {
      sb.append("mConnection=null");
    }
    sb.append(", mState=").append(getConnectionState());
    if (mConnection != null) {
      sb.append(", mConnection.isConnected=").append(mConnection.isConnected());
    }
    return new IllegalStateException(sb.toString());
  }

  /**
   * The order is required. The account must be set before the JID resource is computed. The
   * resource must exist before initJid appends it. A life cycle must exist before any state
   * change, since state changes append events to it. The tag must be created before the async
   * wakelock, and both wakelocks must exist before any acquire or release.
   */
  protected void init(Account account) {
    internalSetAccount(account);
    mSettingsQueryMap = new DmContract.AccountSettings.QueryMap(mContext, true, 0L,
        mAsyncMessageHandler);
    initJidResource();
    initJid();
    mIqPacketManager = new IQPacketManager(this);

    synchronized (mConnectionHistory) {
      mCurrentConnectionCycle = new ConnectionLifeCycle();
      mConnectionHistory.add(mCurrentConnectionCycle);
    }
    setConnectionState(0);
    mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    createAsyncWakelockTag();
    mAsyncConnWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getAsyncWakelockTag());
    // A non-counted lock makes releaseAsyncWakeLock a full release however often
    // acquireAsyncWakeLock ran, for example from both doConnect and the fail-safe timer.
    mAsyncConnWakeLock.setReferenceCounted(false);

    // This lock uses the platform default of reference counting, so each acquireSimpleWakeLock
    // needs its own release.
    mSimpleWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
  }

  protected String getAsyncWakelockTag() {
    return mAsyncWakelockTag;
  }

  /**
   * Sets the tag of the async wakelock.
   **/
  protected abstract void createAsyncWakelockTag();

  /**
   * Sets the JID resource.
   *
   * Gets called during initialization.
   */
  protected void initJidResource() {
    String s = computeJIDResource();
    DLog.dTag("GTalkService/c", "initJidResource: computeJIDResource returned " + s + " for endpoint " + getUsername());
    setJidResource(s);
  }

  /**
   * Initialize the JID string for the endpoint.
   *
   * Called during initialization.
   */
  private void initJid() {
    Settings settings = Settings.getInstance(mContext);

    StringBuilder sb = new StringBuilder();
    String deviceId = settings.getDeviceId();
    // Builds "<deviceId>@<domain>/<resource>"; doConnect later overwrites it with the
    // server-returned JID.
    sb.append(deviceId).append("@").append(settings.getDomain());
    sb.append('/').append(getJidResource());
    setJid(sb.toString());
  }

  private void setJid(String jid) {
    mJid = jid;
  }

  /**
   * Sets the account.
   */
  protected void internalSetAccount(Account account) {
    mAccount = account;
  }

  public void acquireSimpleWakeLock(String debugMsg) {
    mSimpleWakeLock.acquire();
  }

  public void releaseSimpleWakeLock(String debugMsg) {
    if (mSimpleWakeLock.isHeld()) {
      mSimpleWakeLock.release();
    }
  }

  /**
   * Closes the settings query map.
   *
   * Subclasses can override this method and perform cleanup operation related to closing of the query map.
   */
  public void closeSettingsQueryMap() {
  }

  /**
   * Return the heartbeat interval.
   */
  public long getHeartbeatInterval() {
    return mSettingsQueryMap.getHeartbeatInterval();
  }

  /**
   * Sets the wrapper of this endpoint.
   */
  public void setSessionWrapper(EndpointWrapper wrapper) {
    mConnectionWrapper = wrapper;
  }

  /**
   * Sets whether heartbeat statistics are uploaded.
   */
  public void setUploadHeartbeatStat(boolean upload) {
    mSettingsQueryMap.setUploadHeartbeatStat(upload);
  }

  /**
   * Sets the heartbeat interval.
   */
  public void setHeartbeatInterval(long ms) {
    mSettingsQueryMap.setHeartbeatInterval(ms);
  }

  /**
   * Sets the current XMPPConnection.
   */
  protected void setConnection(XMPPConnection connection) {
    // This uses the same monitor as getConnection(), so readers on other threads see the update.
    synchronized (this) {
      this.mConnection = connection;
    }
  }

  /**
   * Returns if the active session state is open.
   */
  public boolean isSessionOpen() {
    return mOpened;
  }

  /**
   * Closes the connection and sets the session state to false.
   */
  protected void doLogout() {
    // Clearing the open flag first stops connectionClosed from scheduling a retry, even though
    // retryConnection is passed as true.
    mOpened = false;
    setConnectionError(0);
    closeConnection(true, true, false);
  }

  /**
   * Returns true only if the value changed; the error object itself is the lock and is never
   * replaced.
   */
  public boolean setConnectionError(int error) {
    synchronized (mConnectionError) {
      boolean errorChanged = false;
      if (mConnectionError.getError() != error) {
        mConnectionError.setError(error);
        errorChanged = true;
      }
      return errorChanged;
    }
  }

  /**
   * Closes the socket connection and notifies that the
   * connection has been closed.
   */
  public void closeConnection(boolean notify, boolean retryConnection,
      boolean failedConnection) {
    XMPPConnection xmppConn = getConnection();
    logv("closeConnection for " + ", notify=" + notify + ", xmppConn=" + xmppConn);
    ConnectionError error = getConnectionError();
    // Passing the live connection's id makes the id check in connectionClosed match. With no
    // connection, the id is 0 and connectionClosed returns early.
    int connectionId = (xmppConn != null) ? xmppConn.getLocalConnectionId() : 0;
    connectionClosed(connectionId, error.getError(), notify, retryConnection);
    closeXmppConnection(xmppConn, failedConnection);
  }

  protected void closeXmppConnection(final XMPPConnection xmppConn, boolean failedConnection) {
  }

  @Override
  public void connectionClosed(int connectionId) {
    sendConnectionClosedMessage(connectionId, getConnectionError().getError());
  }

  public abstract void onConnectionClosed(int connectionId);

  private void sendConnectionClosedMessage(int connectionId, int error) {
    if (mAsyncMessageHandler != null) {
      Message message = mAsyncMessageHandler.obtainMessage(500);
      message.arg1 = error;
      message.arg2 = connectionId;
      mAsyncMessageHandler.sendMessage(message);
    }
  }

  public void bindAppUid(String appUid, String packageName, String clientId) {
  }

  public void unbindAppUid(String appUid, String packageName, String clientId) {
  }

  public void onBindAppUid(String appUid, String packageName, String clientId) {
  }

  public void onUnbindAppUid(String appUid, String packageName, String clientId) {
  }

  /**
   * Get the connection closed notification.
   * @param connectionId the connection ID which is associated with the connection closure.
   *        If it does not match the ID of the current connection, the closing is skipped.
   */
  public void connectionClosed(int connectionId, int error, boolean notify) {
    connectionClosed(connectionId, error, notify, true);
  }

  /**
   * The actual implementation of the connectionClosed method, with the extra
   * retryConnection flag.
   */
  public void connectionClosed(int connectionId, int error, boolean notify,
      boolean retryConnection) {
    // we want to see how much time we spent in this method - to see if any
    // parts of this call can be parallelized.
    WakeLockDiagnostics wlDiag = new WakeLockDiagnostics("connectionClosed");
    L timer = L.get("endpoint connectionClosed");
    acquireSimpleWakeLock("connectionClosed");
    boolean retry = false;
    try {
      wlDiag.wakeLockAcquired();
      // Closes are serialized on this lock, and a close is applied only when its id matches the
      // live connection's local id, so a late notice about an earlier connection is ignored. When
      // no connection is held, the close has already happened and the call returns before any
      // state or broadcast changes, unless a connect attempt failed (state 2): its close has id 0.
      synchronized (mConnectionClosedLock) {
        XMPPConnection xmppConn = getConnection();
        if (xmppConn == null && getConnectionState().getState() != 2) {
          // it is already closed.
          return;
        }
        int connId = (xmppConn != null) ? xmppConn.getLocalConnectionId() : 0;

        if (connectionId == connId) {
          // Order matters here. The connection is cleared first so isConnected() reads false
          // during onConnectionClosed. The duration is recorded before the closed event, which
          // starts a new life cycle. State drops to 0 before it may be raised to 1.
          setConnection(null);
          setConnectionError(error);
          onConnectionClosed(connectionId);
          addConnectionDuration();
          addConnectionClosedEvent(error);
          setConnectionState(0);
          // A retry happens only while the session is open (login() ran and no logout/doLogout
          // since), the error is not an authentication error, and the caller allowed it. State 1
          // marks the wait for the reconnect alarm.
          if (isSessionOpen() && !ConnectionError.isAuthenticationError(error) && retryConnection) {
            // the service will attempt to reconnect
            retry = true;
            setConnectionState(1);
          }
        }
      }
      // The retry and the broadcast run outside the close lock, with only the simple wakelock
      // held.
      if (retry) {
        // Retry later, via the reconnect alarm.
        retryConnection(false);
      } else {
        if (notify) {
          broadcastDisconnected(error);
        }
      }
    } finally {
      wlDiag.timeElapsedSinceWakelockAcquired();
      releaseSimpleWakeLock("connectionClosed");
      timer.stop();
    }
  }

  /**
   * Set the connection state, notify the listeners and record the event if
   * the state changed.
   */
  public boolean setConnectionState(int state) {
    // An event is recorded only when the state actually changed, so repeated sets of the same
    // state leave no trace in the history.
    boolean updated = setConnectionState(state, true);
    if (updated) {
      addConnectionEvent(state);
    }
    return updated;
  }

  /**
   * Set the connection state.
   *
   * Needs to be synchronized because it could be called by different handler threads.
   * It is enough to synchronize internalSetConnectionState.
   */
  protected boolean setConnectionState(int state, boolean notifylisteners) {
    boolean updated = internalSetConnectionState(state);
    if (updated && notifylisteners) {
      notifyConnectionListeners();
    }
    return updated;
  }

  /**
   * Sets state and error together.
   */
  public void setConnectionStateAndError(int state, int error, boolean notifylisteners) {
    boolean updated = internalSetConnectionState(state);
    if (setConnectionError(error)) {
      updated = true;
    }
    // Listeners hear about it when either the state or the error changed, or when the caller
    // forces it.
    if (updated || notifylisteners) {
      notifyConnectionListeners();
    }
  }

  private boolean internalSetConnectionState(int state) {
    // The state object doubles as its own lock; the field is never reassigned, so all callers lock
    // the same monitor.
    synchronized (mConnectionState) {
      boolean updated = false;
      if (mConnectionState.getState() != state) {
        logv("internalSetConnectionState: " + ConnectionState.toString(state));
        mConnectionState.setState(state);
        updated = true;
      }
      return updated;
    }
  }

  /**
   * Adds the time duration between now and the time when this connection was
   * established to the list of connection duration values.
   */
  protected void addConnectionDuration() {
    // mConnectionStartTime is 0 if no connection has been established
    if (mConnectionStartTime != 0) {
      synchronized (mConnectionDurations) {
        // Whole seconds, for example 45 300 ms gives 45;
        // wasLastConnectionRemainConnectedForLongEnough compares this against
        // MIN_RECONNECT_DURATION.
        long duration =
          (SystemClock.elapsedRealtime() - mConnectionStartTime) / 1000L;
        mConnectionDurations.addElement(duration);
      }
    }
  }

  protected void notifyConnectionListeners() {
  }

  public String getUsername() {
    return null;
  }

  /**
   * Cancel the reconnect alarm.
   */
  private void cancelReconnectAlarm() {
    // Cancel the alarm.
    mService.getReconnectManager().cancelReconnectAlarm();
  }

  /**
   * Sets up a connection to the service.
   *
   * @return Whether the connection attempt was made.
   */
  public boolean connect () {
    cancelReconnectAlarm();
    mLastConnectAttemptTs = SystemClock.elapsedRealtime();
    ConnectionState status = getConnectionState();
    // States 2 and above mean an attempt is pending or a connection is up, so nothing changes. The
    // reconnect alarm has already been cancelled above even in that case.
    if (status.getState() >= 2) {
      logv("connect: acct=" + ", current conn state is " + status + ", bail");
      return false;
    }
    setConnectionState(2);

    boolean networkAvailable = mService.getReconnectManager().pollNetworkAvailable();
    // Without a network the state falls back to 1 with error 1, and no alarm is set here; a later
    // network change or alarm has to call connect again.
    if (!networkAvailable) {
      setConnectionError(1);
      setConnectionState(1);
      return false;
    }
    if (mAsyncMessageHandler != null) {
      // Message 100 moves the actual connect onto the async handler thread.
      Message message = mAsyncMessageHandler.obtainMessage(100);
      mAsyncMessageHandler.sendMessage(message);
    }
    return true;
  }

  public void acquireAsyncWakeLock() {
    synchronized (mAsyncConnWakeLock) {
      // The lock is not reference counted (see init), so one release undoes any number of
      // acquires. Each acquire posts another 70 000 ms fail-safe; removeCallbacks in
      // releaseAsyncWakeLock drops all pending posts of this runnable.
      mAsyncConnWakeLock.acquire();
      // Fail-safe timer that releases this wake lock after 70 seconds.
      mServiceHandler.postDelayed(mClearWakeLockTimer, 70 * 1000);
    }
  }

  private class ClearWakeLockTimer implements Runnable {
    @Override
    public void run() {
      releaseAsyncWakeLock();
      mClearWakeLockTimerFiredCount++;
    }
  }

  /**
   * Does the actual work of connecting.
   */
  public void doConnect() {
    L timer = L.get("endpoint doConnect");
    // A wakelock matched with releaseAsyncWakeLock() call in the finally block.
    acquireAsyncWakeLock();
    String username = mAccount.getUsername();

    try {
      mLastConnectionAttemptSuccessful = false;
      setConnectionError(0);
      // These are global Smack settings, so every connection made after this uses a 20 s packet
      // reply timeout and no keep-alive.
      SmackConfiguration.setPacketReplyTimeout(20000);
      SmackConfiguration.setKeepAliveInterval(0);

      Settings settings = Settings.getInstance(mContext);

      // Re-initialize the Account object, because mAccount may contain some obsolete info
      mAccount = Account.createAccountFromSettings(mContext, username,
          settings.getSecret(), Settings.getInstance(mContext).getDeviceId(), true);

      String authToken=mAccount.getAuthToken();
      mAccount.getDeviceId();
      mAccount.getUseAndroidId();
      String jidResource = getJidResource();
      // Make sure we have a proper auth token, otherwise don't even bother
      // attempting to connect.
      if (TextUtils.isEmpty(authToken)) {
        DLog.d("doConnect: EMPTY AUTH-TOKEN, cannot make connection!");
        // Code 400 on a MissingAuthTokenError translates to error 4, so handleDoConnectError asks
        // for a token refresh.
        throw new XMPPException(
            new MissingAuthTokenError(
                400,
                "empty auth-token"));
      }

      if (TextUtils.isEmpty(jidResource)) {
        // This is not an XMPPException, so it leaves doConnect uncaught; the finally block still
        // releases the async wakelock.
        throw new IllegalStateException("empty JID resource");
      }

      // a conflicting connection attempt may have just established a
      // connection
      ConnectionState status = getConnectionState();
      // A concurrent attempt may already be logged in; returning here leaves its state and jid
      // untouched.
      if (status.isLoggedIn() && isConnected()) {
        DLog.dTag("GTalkService/c", getClass().getSimpleName() + "doConnect: acct="
            + username + ", current conn_state is " + status);
        DLog.dTag("GTalkService/c", getClass().getSimpleName() + "doConnect(" + username
            + ") cancel connect: release wakelock");
        return;
      }

      mJid = doConnectDelegate(settings.getHost(), settings.getPort(),
          settings.getDomain(), jidResource);

      // State 3 is set and the auth-expired count is reset before connectionEstablished, which may
      // still throw if the socket has dropped.
      setConnectionState(3);
      updateAuthErrorStats(0);
      if (TextUtils.isEmpty(mJid)) {
        DLog.dTag("GTalkService/c", "(WARNING) doConnect: serverJid is empty or null");
      }
      try {
        connectionEstablished(mJid);
      } catch (IllegalStateException e) {
        // the link dropped while it was set up: its close notice follows on this thread
        DLog.dTag("GTalkService", getClass().getSimpleName() + "doConnect: " + e.getMessage());
        return;
      }
      doConnectSucceededDelegate();
      DLog.dTag("GTalkService/c", getClass().getSimpleName() + "doConnect: DONE. serverJid=" + mJid);

    } catch (XMPPException e) {
      // network exceptions wrapped in the XMPPException fail the attempt as errors 3 and 2
      Throwable ioe = e.getWrappedThrowable();
      if (ioe instanceof UnknownHostException) {
        DLog.dTag("GTalkService", getClass().getSimpleName() + "doConnect: caught " + ioe);
        handleDoConnectError(3, null);
      } else if (ioe instanceof IOException) {
        DLog.dTag("GTalkService", getClass().getSimpleName() + "doConnect: caught " + ioe);
        handleDoConnectError(2, null);
      } else {
        try {
          XMPPError xmppError = e.getXMPPError();
          StringBuilder sb = new StringBuilder();
          sb.append("xmppError = ");
          sb.append(xmppError).append(" ");
          sb.append(e.getMessage());
          DLog.dTag("GTalkService", sb.toString());
          // Zero is only a placeholder; handleDoConnectError replaces it when xmppError is
          // non-null.
          int error=0;
          handleDoConnectError(error, xmppError);
        } catch (Exception e1) {
          DLog.e(e1.getMessage(),e1);
        }
      }
    } finally {
      releaseAsyncWakeLock();
      timer.stop();
    }
  }

  /**
   * Called when the connection has been established.
   *
   * This method is responsible for all internal setup that needs to take place after a successful connection.
   */
  public void connectionEstablished(String serverJid) throws IllegalStateException {
    // record when the socket connection was established
    mConnectionStartTime = SystemClock.elapsedRealtime();

    DLog.dTag("GTalkService/c" , "connectionEstablished for jid " + serverJid + ", mConnectionStartTime=" +
        mConnectionStartTime);

    try {

      XMPPConnection xmppConn = getConnection();
      checkConnection();
      bumpConnectionCount();
      setServerAddress(xmppConn.getServiceName());
      // A server JID without '@' gets "@" plus the service name appended, so the stored JID always
      // has a domain.
      if (serverJid.indexOf("@") == -1) {
        Log.w("GTalkService", "connectionEstablished:got username with no domain - should not happen.");
        serverJid += "@" + xmppConn.getServiceName();
      }
      setJid(serverJid);
      // The server-assigned resource replaces the locally computed one; an empty resource is
      // ignored by setJidResource.
      String jidResource = StringUtils.parseResource(serverJid);
      DLog.dTag("GTalkService/c", getClass().getSimpleName() + "connectionEstablished: JID resource=" + jidResource);
      setJidResource(jidResource);
      mLastConnectionAttemptSuccessful = true;

      broadcastConnected();
      getIQPacketManager().initConnection(xmppConn);
      // Checked again after packet-manager setup, so the delegate never sees a connection that
      // dropped meanwhile.
      checkConnection();
      connectionEstablishedDelegate(xmppConn);
    } finally {
      DLog.dTag("GTalkService/wake", "connectionEstablished: release wakelock");
    }
  }

  private void setServerAddress(String serviceName) {
  }

  /**
   * Verifies the IM connection.
   */
  private void checkConnection() throws IllegalStateException {
    if (!isConnected()) {
      throw new IllegalStateException("Not connected to server");
    }
  }

  /**
   * Counts the connections made.
   */
  protected void bumpConnectionCount() {
    // This uses the same monitor as the synchronized counter getters.
    synchronized (this) {
      mNumConnectionsMade++;
    }
    DLog.d("GTalkService/c", "connections made: " + mNumConnectionsMade);
  }

  public IQPacketManager getIQPacketManager() {
    return mIqPacketManager;
  }

  /**
   * Called after a connection has been established.
   *
   * @param connection the connection to an XMPP server.
   */
  protected void connectionEstablishedDelegate(XMPPConnection connection) {
  }

  public Account getAccount() {
    return mAccount;
  }

  /**
   * An XMPPError replaces the passed error. Error 5 counts towards the limit of 3 auth-expired
   * failures. Reaching the limit, or error 11, closes without retry. Errors 4, and 5 below the
   * limit, also ask the service for a fresh auth token after the close.
   */
  private void handleDoConnectError(int error, XMPPError xmppError) {
    boolean retry = true;
    boolean gotError = false;
    logv("handleDoConnectError for " + ", error=" + error + ", xmppError=" + xmppError);
    try {
      // An error returned by the server takes precedence over the given one.
      if (xmppError != null) {
        error = translateXMPPError(xmppError);
        logv("run: translateXMPPError => " + error);
      }
      updateAuthErrorStats(error);
      // don't retry once the retry limit for auth errors has been reached
      boolean reachedRetryTheshold = reachedRetryThresholdForAuthExpiration();
      gotError = reachedRetryTheshold;

      setConnectionError(error);
      if (reachedRetryTheshold || error == 11) {
        retry = false;
      }
      closeConnection(true, retry, false);
      if (error == 4 || (error == 5 && !reachedRetryTheshold)) {
        requestToRefreshAuthToken();
      }
      // the auth error stats are only reset below if this block is interrupted
      gotError = false;
    } finally {
      if (gotError) {
        logv("handleDoConnectError: repeated AUTH_EXPIRED failures, stop retrying.");
        updateAuthErrorStats(0);
      }
      DLog.dTag("GTalkService/c", "handleDoConnectError: connection failed");
      DLog.dTag("GTalkService/wake", "release wakelock");
    }
  }

  public void requestToRefreshAuthToken() {
    logv("requestToRefreshAuthToken: send EVENT_REFRESH_AUTH_TOKEN msg");
    // This is message 100 on the service handler, with the endpoint as obj. It is unrelated to
    // message 100 on the async handler, which starts a connect.
    Message refreshTokenMessage = mServiceHandler.obtainMessage(100);
    refreshTokenMessage.obj = this;
    refreshTokenMessage.sendToTarget();
  }

  protected boolean reachedRetryThresholdForAuthExpiration() {
    // The limit counts consecutive error-5 results, reset by any error-0 update.
    final int MAX_AUTH_EXPIRED = 3;
    return mAuthExpiredCount >= MAX_AUTH_EXPIRED;
  }

  /**
   * Convert XMPPErrors defined by the Smack API into service specific errors. If the error is unknown,
   * a network error is returned.
   *
   * @param xmppError
   * @return local Error representation of the xmppError
   */
  private int translateXMPPError(XMPPError xmppError) {
    // Maps codes as follows: 0 to 0; 400-406 to 4 for a MissingAuthTokenError and 5 otherwise; 407
    // to 11; 500 and 502-504 to 7. Anything else, such as 501, becomes 1 with no network or 2 with
    // one.
    int error = 0;
    int errorCode = xmppError.getCode();
    if (errorCode == 0) {
      error = 0;

    } else if (errorCode >= 400 && errorCode <= 406) {
      if (xmppError instanceof MissingAuthTokenError) {
        error = 4;
      } else {
        error = 5;
      }

    } else if (errorCode == 407) {
      error = 11;

    } else if (errorCode == 500 || (errorCode >= 502 && errorCode <= 504)) {
      error = 7;

    } else {
      if (!mService.getReconnectManager().isNetworkAvailable()) {
        error = 1;
      } else {
        error = 2;
      }
    }
    return error;
  }

  private void updateAuthErrorStats(int error) {
    // Only error 5 counts up and only 0 resets; other errors leave the count as it is. After three
    // 5s in a row, reachedRetryThresholdForAuthExpiration() turns true.
    if (error == 5) {
      mAuthExpiredCount++;
    } else if (error == 0) {
      // reset the auth-expired count
      mAuthExpiredCount = 0;
    }
  }

  /**
   * Sets up a connection to the given host and port.
   *
   * This method should not worry about setting the state of the connection,
   * only about connecting.
   *
   * @param host
   * @param port
   * @param domain
   * @param resource
   *
   * @return the server JID
   */
  protected String doConnectDelegate(String host, int port, String domain,
      String resource) throws XMPPException {
    return null;
  }

  /**
   * Hook for a failed connect attempt; empty by default.
   */
  protected void doConnectFailedDelegate() {
  }

  /**
   * Called at the end of a successful doConnect.
   */
  protected void doConnectSucceededDelegate() {
  }

  public boolean getLastConnectionAttemptSuccessful() {
    return mLastConnectionAttemptSuccessful;
  }

  /**
   * Tells whether the last connection made lived for long enough, or no
   * connection duration has been recorded yet.
   */
  public boolean wasLastConnectionRemainConnectedForLongEnough() {
    synchronized (mConnectionDurations) {
      // No recorded duration counts as long enough; with a last duration of 9 s the result is
      // false, and with 10 s it is true.
      return ((mConnectionDurations.size() == 0)
          || mConnectionDurations.lastElement() >= MIN_RECONNECT_DURATION);
    }
  }

  /**
   * Not supported by this endpoint.
   *
   * @return always false
   */
  public boolean ensureRouteOverMobileHipriNetworkInterface() {
    DLog.d("GTalkService/c", "ensureRouteOverMobileHipriNetworkInterface: not the right endpoint");
    // This endpoint cannot route over the hipri interface, so the result is always false.
    return false;
  }

  public boolean isConnected() {
    boolean connected = false;
    final XMPPConnection connection = getConnection();
    if (connection != null && connection.isConnected()) {
      connected = true;
    }
    return connected;
  }

  /**
   * Retries a connection.
   *
   * @param retryNow if true, connect now, otherwise set the reconnect alarm
   */
  public void retryConnection(boolean retryNow) {
    if (retryNow) {
      DLog.d("GTalkService/c", "retryConnection now");
      connect();
    } else {
      DLog.d("GTalkService/c", "retryConnection later");
      // set a retry alarm on the service
      mService.getReconnectManager().setReconnectAlarm();
      // State 1 means waiting for the reconnect alarm.
      setConnectionState(1);
    }
  }

  /**
   * Asks the message handler to force the connection to be closed.
   */
  public void forceCloseConnection() {
    // Message 300 asks the handler thread to close the connection.
    if (mAsyncMessageHandler != null) {
      Message message = mAsyncMessageHandler.obtainMessage(300);
      mAsyncMessageHandler.sendMessage(message);
    }
  }

  protected void bumpConnectionsAttemptedCount() {
    synchronized (this) {
      mNumConnectionsAttempted++;
      DLog.d("GTalkService/c", "connections made: " + mNumConnectionsAttempted);
    }
  }

  /**
   * The default impl gives the package name.
   */
  protected String getResourcePrefix() {
    return mContext.getPackageName();
  }

  protected String computeJIDResource() {
    // The resource has the form "134@<resource prefix>", by default "134@<package name>".
    return 134 + "@" + getResourcePrefix();
  }

  /**
   * Sets the jid resource of this connection. Empty values are ignored.
   */
  protected void setJidResource(String resource) {
    // Empty values are skipped so the previous resource stays in use.
    if (TextUtils.isEmpty(resource)) {
      DLog.d("GTalkService/c", "setJidResource: failed, jidResource is empty");
    } else {
      if (!resource.equals(mJidResource)) {
        mJidResource = resource;
      }
    }
  }

  /**
   * Gets the jid resource of this connection
   */
  public String getJidResource() {
    return mJidResource;
  }

  private void addConnectionEvent(int state) {
    NetworkInfo.State networkState = mService.getReconnectManager().getNetworkState();
    ConnectionEvent c = null;
    // States outside 1-4, including 0, get no event object, so c stays null.
    switch (state) {
      case 1:
        c = new ConnectionStateEvent(state);
        break;

      case 2:
        c = new PendingConnectEvent(state, getConnectionError().getError(),
            networkState, mService.getReconnectManager().getNetworkType(),
            mService.getReconnectManager().getLastNetworkAvailable(),
            mService.getReconnectManager().getReconnectTime());
        break;

      case 3: {
        XMPPConnection xmppConn = getConnection();
        // With no connection, the host is recorded as an empty string rather than null, so dump
        // still prints "host=".
        String host = (xmppConn != null) ? xmppConn.getHostIpAddress() : "";
        c = new ConnectionMadeEvent(state, null, host);
      }
      break;

      case 4:
        c = new ConnectionMadeEvent(state, null, null);
        break;
    }

    synchronized (mConnectionHistory) {
      DLog.d("GTalkService/c", "addConnectionEvent: " + c);
      mCurrentConnectionCycle.appendConnectionEvent(c);
    }
    logConnectionEvent(0, state, getConnectionError().getError(), networkState.ordinal());
  }

  /**
   * Adds a connection event to the current connection lifetime.
   */
  public void addConnectionEvent(ConnectionEvent c) {
    DLog.d("GTalkService/c", "addConnectionEvent " + c);
    synchronized (mConnectionHistory) {
      mCurrentConnectionCycle.appendConnectionEvent(c);
    }
  }

  /**
   * Handle a login event.
   */
  public void login() {
    DLog.d("GTalkService/c", "login");
    long now = SystemClock.elapsedRealtime();
    addConnectionEvent(new SpecialConnectionEvent(SpecialConnectionEvent.LOGIN));
    mLastLoginAttemptTimeStamp = now;
    // Marking the session open is what lets connectionClosed schedule automatic retries.
    mOpened = true;
    if (mLastLoginAttemptTimeStamp > 0L && (now - mLastLoginAttemptTimeStamp) < 3000L /*
         * 3 seconds
         */) {
      retryConnection(true /* retryNow */);
    } else {
      connect();
    }
  }

  private void clearReconnectAlarm() {
    cancelReconnectAlarm();
    mService.getReconnectManager().clearReconnectAlarm();
  }

  /**
   * Handle a logout event.
   */
  public void logout() {
    // The reconnect alarm is cleared first so no reconnect fires during teardown. The close of the
    // settings query map (600) is queued before the logout message (200) on the same handler, so
    // it is processed first.
    clearReconnectAlarm();
    asyncCloseSettingsQueryMap();
    addConnectionEvent(new SpecialConnectionEvent(SpecialConnectionEvent.LOGOUT));
    if (mAsyncMessageHandler != null) {
      Message message = mAsyncMessageHandler.obtainMessage(200);
      mAsyncMessageHandler.sendMessage(message);
      setConnectionState(0);

      // make sure the messageHandler will not be used by
      // another thread
      mAsyncMessageHandler = null;
    } else {
      Log.e("GTalkService", "##### logout: mAsyncMessageHandler is already null!");
    }
    mService.removeConnection(mConnectionWrapper);
    mService.getReconnectManager().removeConnection(this);
  }

  /**
   * Closes the settings query map asynchronously, on the message handler thread.
   */
  public void asyncCloseSettingsQueryMap() {
    if (mAsyncMessageHandler != null) {
      // Message 600 asks the handler thread to close the settings query map.
      Message message = mAsyncMessageHandler.obtainMessage(600);
      mAsyncMessageHandler.sendMessage(message);
    }
  }

  protected void broadcastConnected() {
  }

  protected void broadcastDisconnected(int error) {
  }

  /**
   * Returns the jabber id of this connection
   */
  public String getJid() {
    return mJid;
  }

  public long getLastActivityFromServerTime() {
    // Returns -1 when no connection is up.
    return isConnected() && (mConnection != null) ? getConnection().getLastActivityFromServerTime() : -1;
  }

  public long getLastActivityToServerTime() {
    return isConnected() && (mConnection != null) ? getConnection().getLastActivityToServerTime() : -1;
  }

  public synchronized int getNumberOfConnectionsAttempted() {
    return mNumConnectionsAttempted;
  }

  public synchronized int getNumberOfConnectionsMade() {
    return mNumConnectionsMade;
  }

  public String getOriginalUsername() {
    return null;
  }

  public int getConnectionUptime() {
    // Whole seconds since connectionEstablished; 0 whenever not connected.
    return !isConnected() ? 0 : (int) (SystemClock.elapsedRealtime() - mConnectionStartTime) / 1000;
  }

  public String getPackageName() {
    return null;
  }
}
