/*
 * Runs endpoint actions on the handler's looper thread, choosing the action by the message code in
 * what. Codes 800 and 900 carry their app uid, package name and secret or device id in the
 * message's data Bundle. Code 500 carries the error in arg1 and the connection id in arg2. Unknown
 * codes are logged and otherwise ignored.
 */
package com.dorrevik.android.dmcs.dmservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorrevik.android.dmcs.DLog;

public class EndpointMessageHandler extends Handler {

    private Endpoint mEndpoint = null;
    public EndpointMessageHandler(Endpoint ep, Looper looper){
        super(looper);
        this.mEndpoint = ep;
    }
    
    private void log(String message){
        DLog.dTag("DMCS:Srv", "[EndpointMessageHandler] " + message);
    }
    
    public void handleMessage(Message msg){
        // Every message is logged before dispatch, including codes that do nothing.
        log(msg.toString());
        switch(msg.what){
        case 100: {
            mEndpoint.doConnect();
            break;
        }
        // There is no break here, so 200 logs out and then runs the 300 close path.
        case 200: {
            // logs out, then falls through to close the connection
            mEndpoint.doLogout();
        }
        case 300: {
            // Closing happens only if the endpoint is connected, so a repeated close request does
            // nothing.
            if(mEndpoint.isConnected()) {
                mEndpoint.closeConnection(true, true, false);
            }
            break;
        }
        case 500:{
            int connectionId = msg.arg2;
            int error = msg.arg1;
            mEndpoint.connectionClosed(connectionId, error, true);
            break;
        }
        case 600:{
            mEndpoint.closeSettingsQueryMap();
            break;
        }
        case 700:{
            // Both branches only log, and the break follows either way.
            if (!mEndpoint.isConnected()) {
                log("EVENT_GOT_ONLINE: not connected!");
            } else if (mEndpoint.getConnectionState().isOnline()) {
                log("EVENT_GOT_ONLINE: already ONLINE, ignore.");
            }
            break;
        }
        case 800:{
            Bundle aBundle = msg.getData();
            String appUid = aBundle.getString("appUid");
            String packageName = aBundle.getString("packageName");
            String secret = aBundle.getString("secret");
            mEndpoint.onBindAppUid(appUid, packageName, secret);
            break;
        }
        case 900:{
            Bundle aBundle = msg.getData();
            String appUid = aBundle.getString("appUid");
            String packageName = aBundle.getString("packageName");
            String aDeviceId = aBundle.getString("deviceId");
            mEndpoint.onUnbindAppUid(appUid, packageName, aDeviceId);
            break;
        }
        }
        
    }
}
