/*
 * Turns server data messages for one ApplicationEndpoint into broadcasts for its app, and reports
 * failed sends back to apps. initConnection attaches one lazily built listener, filtered by the
 * endpoint's package name, to a connection, and removePacketListener detaches it. The listener
 * copies the message's JID parts, body, subject and app data into a broadcast intent. When an app
 * data entry supplies a non-blank msgId, the listener sends that id back to the server in an IQ.
 * The static helpers work from the PendingIntent carried in an app's request intent.
 */
package com.dorrevik.android.dmcs.dmservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.dorrevik.android.dmcs.Constants;
import com.dorrevik.android.dmcs.DLog;
import com.dorrevik.android.dmcs.DorrevikJID;
import com.dorrevik.android.dmcs.Util;

import java.util.Iterator;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PackageNamePacketFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DataMessage;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Simple helper for processing packets for an {@link ApplicationEndpoint}.
 *
 */
public class ApplicationEndpointPacketManager {

  private final ApplicationEndpoint mEnd;
  private PacketListener mApplicationEndpointListener;
  private PacketFilter mApplicationEndpointFilter;

  public ApplicationEndpointPacketManager(ApplicationEndpoint appEndpoint) {
    mEnd = appEndpoint;
  }

  /**
   * Reads the target package of the PendingIntent stored in the "app" extra.
   *
   * @return The package name of the application or null in case of error.
   */
  public static String getAppPackage(Intent intent) {
    // Get package from the application Intent.
    Parcelable app = intent.getParcelableExtra(Constants.EXTRA_APPLICATION_PENDING_INTENT);
    // The instanceof check is also false for null, so both a missing extra and one of another type
    // return null.
    if (app == null || !(app instanceof PendingIntent)) {
      return null;
    }
    return ((PendingIntent) app).getTargetPackage();
  }

  /**
   * Processes the failure to send an intent. Creates the error broadcast intent
   * and broadcasts it.
   *
   * @param context
   *            application context
   * @param intent
   *            the original xmpp message intent
   * @param error
   *            the description of the failure
   */
  public static void processXmppEndpointActionFailed(Context context, Intent intent, String error) {
    String appName = getAppPackage(intent);
    // Without a target package there is no category or permission to address the failure to, so
    // nothing is sent.
    if (appName == null) {
      DLog.eTag("GTalkService", "[AppEndPktMgr] processXmppEndpointActionFailed: package not " +
          "found in the intent");
      return;
    }
    Intent statusIntent = new Intent("com.google.android.gtalkservice.intent.SEND_XMPP_FAILED");
    statusIntent.putExtra("error", error);
    statusIntent.putExtra("intent", intent);
    statusIntent.addCategory(appName);
    // Only receivers holding the app's own permission get the failure. For example, package
    // "com.example.app" needs "com.example.app.permission.XMPP_ENDPOINT_RECEIVE".
    String permission = appName + ".permission.XMPP_ENDPOINT_RECEIVE";
    context.sendBroadcast(statusIntent, permission);
  }

  public void initConnection(XMPPConnection connection) {
    // The listener and filter are built once and reused on later connections. The filter keeps the
    // package name that was current at the first call.
    if (mApplicationEndpointListener == null) {
      mApplicationEndpointListener = new ApplicationEndpointListener();
      mApplicationEndpointFilter = new PackageNamePacketFilter(this.mEnd.getPackageName());
    }
    connection.addPacketListener(mApplicationEndpointListener, mApplicationEndpointFilter);
  }

  public void removePacketListener(XMPPConnection xmppconnection) {
    // If initConnection never ran, there is nothing to remove.
    if (mApplicationEndpointListener != null) {
      xmppconnection.removePacketListener(mApplicationEndpointListener);
    }
  }

  /**
   * Runs for each packet that passes the package-name filter. It acts only on DataMessage packets.
   */
  private class ApplicationEndpointListener implements PacketListener {
    public void processPacket(Packet packet) {
      if (packet instanceof DataMessage) {
        DataMessage msg = (DataMessage) packet;
        String body = msg.getBody();
        String title = msg.getSubject();
        String to = msg.getTo();
        DorrevikJID djJID = Util.parseTODorrevikJID(to);
        Intent dataIntent = new Intent(Constants.ACTION_DMCS_MESSAGE);
        dataIntent.putExtra("deviceId", djJID.getDeviceId());
        dataIntent.putExtra("packageName", djJID.getPackageName());
        dataIntent.putExtra("appUid", djJID.getAppUid());
        dataIntent.putExtra("body", body);
        dataIntent.putExtra("title", title);
        // App data is added after the standard extras, so an entry with the same key, such as
        // "body", overwrites the value set above.
        for (Iterator<DataMessage.AppData> it = msg.getAppDataIterator(); it.hasNext();) {
          DataMessage.AppData appData = it.next();
          dataIntent.putExtra(appData.getKey(), appData.getValue());
        }
        if (djJID.getPackageName() != null) {
          dataIntent.setPackage(djJID.getPackageName());
        }
        mEnd.getService().sendBroadcast(dataIntent);
        // No standard extra is named "msgId", so a value here can only come from an app data entry
        // of that name.
        String msgId = dataIntent.getStringExtra("msgId");
        if(msgId != null && msgId.trim().length() > 0){
            // The acknowledgement is sent only after the broadcast has gone out.
            mEnd.sendPacket(new IQ() {
                @Override
                public String getChildElementXML() {
                  return "<query xmlns=\"dj:msgId\"><id>" + msgId + "</id></query>";
                }
            });
        }
        DLog.d("DataMessageManager.processPacket.%s", packet.toXML());
      }
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append(super.toString());
      // Adds the endpoint's package and app uid so log lines can tell listeners apart.
      sb.append(": pkg:").append(mEnd.getPackageName());
      sb.append(" ,appUid:").append(mEnd.getUsername());
      return sb.toString();
    }
  }
}
