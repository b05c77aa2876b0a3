/*
 * Keeps the endpoint's connection alive with heartbeats driven by a wake-up alarm on the
 * elapsed-realtime clock. startAlarm registers this receiver and schedules the first alarm. When
 * the alarm fires while no ack is pending, a heartbeat is sent, mWaitingForAck is set, and the
 * next alarm uses the shorter ack timeout. Any received packet clears the wait and pushes the
 * alarm a full interval ahead. If the alarm fires while still waiting, the timeout is recorded,
 * the connection is reset on another thread, and the alarm is cleared until startAlarm runs again.
 * setConnection must supply the connection, or no heartbeat is sent.
 */
package com.dorrevik.android.dmcs.dmservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.dorrevik.android.dmcs.Constants;
import com.dorrevik.android.dmcs.DLog;
import com.dorrevik.android.dmcs.L;

import java.io.IOException;
import java.io.PrintWriter;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.HeartbeatConfig;
import org.jivesoftware.smack.packet.HeartbeatStat;

public class HeartbeatAlarm extends BroadcastReceiver implements Constants {

  private static final String CLZ = HeartbeatAlarm.class.getSimpleName();
  boolean isDebug = true;

  private Context mContext;
  private AlarmManager mAlarmManager;
  private AndroidEndpoint mEndpoint;

  /**
   * The absolute elapsedRealtime time of the scheduled alarm. It is 0 after cancelAlarm.
   */
  private long mNextAlarmTime;
  private boolean mWaitingForAck; // if we've sent a heartbeat
  // and are waiting for one in
  // return
  private long mTimer;
  private long mHeartbeatInterval;
  private boolean mUseWifiHeartbeatInterval;
  /**
   * The elapsedRealtime time of the last heartbeat-triggered reset, or 0 since the last
   * startAlarm. Only dump reads it.
   */
  private long mResetConnectionTs;
  private XMPPConnection mConnection;
  /**
   * A non-null value marks the alarm as running. clearAlarm and markPacketReception both test it.
   */
  private Intent mHeartbeatAlarmIntent;
  private PendingIntent mHeartbeatAlarmSender;
  /**
   * A single instance that is updated in place and handed out directly by getHeartbeatStat.
   */
  private final HeartbeatStat mHeartbeatStat = new HeartbeatStat(false, 0, null /* ip */);

  public HeartbeatAlarm(Context context, AlarmManager alarmManager, AndroidEndpoint endpoint) {
    mContext = context;
    mAlarmManager = alarmManager;
    mEndpoint = endpoint;
  }

  /**
   * Cancels the alarm and stops listening for it.
   */
  public synchronized void clearAlarm() {
    // The guard makes repeated calls harmless, because unregistering a receiver that is not
    // registered throws.
    if (mHeartbeatAlarmIntent != null) {
      cancelAlarm();
      mContext.unregisterReceiver(this);
      mHeartbeatAlarmIntent = null;
      mHeartbeatAlarmSender.cancel();
      mHeartbeatAlarmSender = null;
      mConnection = null;
      mWaitingForAck = false;
    }
  }

  public void dump(PrintWriter out) {
    out.println(this.getClass().getSimpleName());
    out.println("---------");
    out.println("Heartbeat interval: "
        + DateUtils.formatElapsedTime(mHeartbeatInterval / 1000));
    out.println("heartbeat type: "
        + (mUseWifiHeartbeatInterval ? "wifi" : "cell"));
    out.println("Current timer: " + DateUtils.formatElapsedTime(mTimer / 1000));
    out.println("WaitingForAck: " + mWaitingForAck);

    long now = SystemClock.elapsedRealtime();
    // After cancelAlarm, mNextAlarmTime is 0, so this is negative and the dump reports that no
    // alarm is set.
    long timeBeforeAlarm = (mNextAlarmTime - now) / 1000;
    if (timeBeforeAlarm > 0) {
      out.println("Next heartbeat alarm will trigger in "
          + DateUtils.formatElapsedTime(timeBeforeAlarm));
    } else {
      out.println("No heartbeat alarm set");
    }

    if (mResetConnectionTs > 0) {
      out.println("Heartbeat reset connection "
          + DateUtils.formatElapsedTime((now - mResetConnectionTs) / 1000)
          + " ago");
    }
  }

  public HeartbeatStat getHeartbeatStat() {
    return mHeartbeatStat;
  }

  public void initStat(HeartbeatConfig config) {
    // Timeout and ip are reset on every call. The interval and upload settings are passed to the
    // endpoint only when the config supplies them, with the interval only when it is positive.
    mHeartbeatStat.timeout = false;
    mHeartbeatStat.ip = null;
    if (config != null) {
      mHeartbeatStat.ip = config.ip;
      if (config.uploadStat != null) {
        mEndpoint.setUploadHeartbeatStat(config.uploadStat);
      }
      if (config.interval > 0) {
        mEndpoint.setHeartbeatInterval(config.interval);
      }
    }
  }

  public synchronized void markPacketReception() {
    // Ignored while no alarm is running. Otherwise any incoming packet proves the link is alive,
    // so the ack wait ends and the alarm is rescheduled.
    if (mHeartbeatAlarmIntent != null) {
      if (mWaitingForAck)
        mWaitingForAck = false;
      resetHeartbeatAlarm();
    }
  }

  public void markPacketTransmission() {
  }

  public synchronized void sendHeartbeatToServer() {
    if (mConnection != null) {
      if (isDebug)
        DLog.d("DMCS:Conn", "sendHeartbeatToServer [%s]sent heartbeat to server", CLZ);
      mConnection.sendHeartbeat();
      // The flag is set before rescheduling so that setAlarm picks the ack timeout instead of the
      // full interval.
      mWaitingForAck = true;
      if (isDebug)
        DLog.d("DMCS:Conn", "sendHeartbeatToServer mWaitingForAck [%s]", mWaitingForAck);
      resetHeartbeatAlarm();
      if (isDebug)
        DLog.d("DMCS:Conn", "sendHeartbeatToServer resetHeartbeatAlarm");
    }
  }

  public void setConnection(XMPPConnection connection) {
    mConnection = connection;
  }

  /**
   * Registers for the heartbeat broadcast and schedules the first alarm.
   */
  public synchronized void startAlarm() {
    mResetConnectionTs = 0;
    if (mHeartbeatAlarmIntent != null)
      ;
    mWaitingForAck = false;
    mContext.registerReceiver(this, new IntentFilter(ACTION_DMCS_HEARTBEAT));
    mHeartbeatAlarmIntent = new Intent(ACTION_DMCS_HEARTBEAT);
    // Request code 0 and flags 0 for the same broadcast action. clearAlarm cancels this
    // PendingIntent.
    mHeartbeatAlarmSender = PendingIntent.getBroadcast(mContext, 0,
        mHeartbeatAlarmIntent, 0);
    // start the alarm
    setAlarm();
  }

  public void onReceive(Context context, Intent intent) {
    WakeLockDiagnostics wlDiag = new WakeLockDiagnostics(CLZ);
    L timing = L.get("heartbeat alarm  onreceive");
    // The wakelock is held for the whole handler and released in the finally block on every path.
    mEndpoint.acquireSimpleWakeLock(CLZ);
    try {
      wlDiag.wakeLockAcquired();
      // Returning here schedules no further alarm, so heartbeats stop until startAlarm is called
      // again.
      if (mConnection == null || !mConnection.isConnected()) {
        wlDiag.timeElapsedSinceWakelockAcquired();
        return;
      }

      if (mWaitingForAck) {
        // We have never received a ping back. The tcp connection is dead
        DLog.dTag("DMCS:Conn", "%s reset connection, heartbeat timeout!", CLZ);
        mEndpoint
            .setConnectionError(6);
        mEndpoint
            .addConnectionEvent(new Endpoint.SpecialConnectionEvent(Endpoint.SpecialConnectionEvent.HEARTBEAT_TIMEOUT));
        // The timeout flag is set before the reset starts, so the reset and later stat reads see
        // it.
        getHeartbeatStat().timeout = true;
        asyncResetConnection(mConnection);
        mResetConnectionTs = SystemClock.elapsedRealtime();
        // Clearing the alarm stops heartbeats for the dead connection. It also drops mConnection,
        // which the reset thread already holds through its own parameter.
        clearAlarm();
        mWaitingForAck = false;
      } else {
        sendHeartbeatToServer();
      }
    } finally {
      wlDiag.timeElapsedSinceWakelockAcquired();
      mEndpoint.releaseSimpleWakeLock(CLZ);
      timing.stop();
    }
  }

  // We can't reset the connection on heartbeat timeout from the heartbeat
  // alarm thread because
  // our connection reset code can sleep and do some pretty long operations. To
  // avoid blocking the
  // alarm handler for so long, just do it in a separate thread.
  private void asyncResetConnection(final XMPPConnection connection) {
    new Thread() {
      @Override
      public void run() {
        connection.resetConnection(new IOException(
            "HeartbeatAlarm timed out waiting for ack"));
      }
    }.start();
  }

  private void cancelAlarm() {
    // Cancelling the alarm removes any pending alarm for this PendingIntent.
    mAlarmManager.cancel(mHeartbeatAlarmSender);
    mNextAlarmTime = 0;
  }

  private long computeHeartbeatInterval() {
    Account account = mEndpoint.getAccount();
    long defHeartbeatInterval = account.getDefaultHeartbeatInterval();

    long heartbeatInterval = mEndpoint.getHeartbeatInterval();

    // A non-positive endpoint interval is ignored. Otherwise the smaller of it and the account
    // default wins, e.g. a default of 600000 ms and an endpoint interval of 300000 ms give 300000
    // ms.
    if (heartbeatInterval > 0) {
      // use the shorter of the given interval and the account default
      if (defHeartbeatInterval > heartbeatInterval) {
        defHeartbeatInterval = heartbeatInterval;
      }
    }

    mUseWifiHeartbeatInterval = false;
    int networkType = mEndpoint.getService().getReconnectManager()
        .getNetworkType();
    // On Wi-Fi, a shorter account Wi-Fi interval wins and marks the type as "wifi" for dump, e.g.
    // 300000 ms becomes 180000 ms if the Wi-Fi value is 180000. A longer Wi-Fi value leaves the
    // interval and the flag unchanged.
    if (networkType == ConnectivityManager.TYPE_WIFI) {
      int wifiHeartbeatMs = account.getWifiHeartbeatInterval();
      if (defHeartbeatInterval > wifiHeartbeatMs) {
        defHeartbeatInterval = wifiHeartbeatMs;
        mUseWifiHeartbeatInterval = true;
      }
    }

    return defHeartbeatInterval;
  }

  private int getHeartbeatAckInterval() {
    Account account = mEndpoint.getAccount();
    return account.getHeartbeatAckTimeout();
  }

  private void resetHeartbeatAlarm() {
    // Cancelling first means only one alarm is ever pending for this sender.
    cancelAlarm();
    setAlarm();
  }

  // If we're waiting for a ping right now, we should use the heartbeat ack
  // interval, otherwise
  // use the heartbeat interval.
  private void setAlarm() {
    long oldTimer = mTimer;
    if (mWaitingForAck) {
      mTimer = getHeartbeatAckInterval();
    } else {
      // The interval is recomputed on each normal scheduling, so changes in network type or
      // endpoint settings apply from the next heartbeat on. The stat records only normal
      // intervals, never the ack timeout.
      mHeartbeatInterval = computeHeartbeatInterval();
      mTimer = mHeartbeatInterval;
      getHeartbeatStat().interval = mHeartbeatInterval;
    }

    // For example, if elapsedRealtime is 1000000 and mTimer is 300000, the alarm is set for
    // 1300000. ELAPSED_REALTIME_WAKEUP wakes the device at that time.
    mNextAlarmTime = SystemClock.elapsedRealtime() + mTimer;
    mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, mNextAlarmTime,
        mHeartbeatAlarmSender);

  }

}
