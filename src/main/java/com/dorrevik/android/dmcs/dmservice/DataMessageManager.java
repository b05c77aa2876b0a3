/*
 * Receives every data message on a connection and rebroadcasts it as a DMCS message intent, for
 * use by an AndroidEndpoint. initConnection registers this object as the connection's data message
 * listener, so no package filter applies here. Each message's JID parts, body, subject and app
 * data become extras. The broadcast goes to the JID's package, or to this context's own package
 * when the JID has none. A non-blank msgId taken from the app data is acknowledged to the server
 * through the endpoint.
 */
package com.dorrevik.android.dmcs.dmservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dorrevik.android.dmcs.Constants;
import com.dorrevik.android.dmcs.DLog;
import com.dorrevik.android.dmcs.DorrevikJID;
import com.dorrevik.android.dmcs.Util;

import java.util.Iterator;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DataMessage;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class DataMessageManager implements PacketListener 
{
    private Context mContext;
    private AndroidEndpoint mAndroidEndpoint;
    private Handler mHandler;
    public DataMessageManager(Context context, AndroidEndpoint endpoint, Handler handler)
    {
      mContext = context;
      mAndroidEndpoint = endpoint;
      mHandler = handler;
    }

    public void initConnection(XMPPConnection xmppconnection)
    {
        xmppconnection.addDataMessageListener(this);
    }

    public void processPacket(Packet packet)
    {
        if(packet instanceof DataMessage)
        {
            DataMessage msg = (DataMessage)packet;
            String body = msg.getBody();
            String title = msg.getSubject();
            String to = msg.getTo();
            DorrevikJID djJID = Util.parseTODorrevikJID(to);
            Intent dataIntent = new Intent(Constants.ACTION_DMCS_MESSAGE);
            dataIntent.putExtra("deviceId",djJID.getDeviceId());
            dataIntent.putExtra("packageName", djJID.getPackageName());
            dataIntent.putExtra("appUid", djJID.getAppUid());
            dataIntent.putExtra("body", body);
            dataIntent.putExtra("title", title);
            for(Iterator<DataMessage.AppData> it = msg.getAppDataIterator(); it.hasNext();)
            {
                DataMessage.AppData appData = it.next();
                // Keys from app data overwrite any standard extra with the same name.
                dataIntent.putExtra(appData.getKey(), appData.getValue());
            }
            
            // Unlike the per-app listener, the broadcast is always limited to one package: the
            // JID's package or, failing that, this service's own package.
            if (djJID.getPackageName() != null) {
                dataIntent.setPackage(djJID.getPackageName());
            } else {
                dataIntent.setPackage(mContext.getPackageName());
            }
            mContext.sendBroadcast(dataIntent);
            // The id is read back from the intent, so it exists only if an app data entry named
            // "msgId" supplied it.
            String msgId = dataIntent.getStringExtra("msgId");
            if(msgId != null && msgId.trim().length() > 0){
                mAndroidEndpoint.sendPacket(new IQ() {
                    @Override
                    public String getChildElementXML() {
                      return "<query xmlns=\"dj:msgId\"><id>" + msgId + "</id></query>";
                    }
                });
            }
            DLog.d("DataMessageManager.processPacket.%s", packet.toXML());
        }
    }
    /**
     * Holds either an intent or a data message. isMCS is true only when it was built from a
     * DataMessage.
     */
    private static class DataMessageParsingResult
    {

        public DataMessage dataMsg;
        public Intent intent;
        public boolean isMCS;

        DataMessageParsingResult(Intent intent)
        {
            this.intent = intent;
        }

        DataMessageParsingResult(DataMessage dataMessage)
        {
            isMCS = true;
            dataMsg = dataMessage;
        }
    }
   
}
