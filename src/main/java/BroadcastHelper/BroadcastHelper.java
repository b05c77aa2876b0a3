/*
 * Static senders for two app-wide signals: each public method builds an Intent with only an action
 * and passes it to the private forwarder, which hands it to the application object's asynchronous
 * send.
 */
package BroadcastHelper;

import android.content.Intent;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.constant.BroadcastConstant;

/**
 * Every send goes through JaltenorApp.get().sendBroadcastAsync, so these static helpers need the app
 * instance to be available.
 */
public abstract class BroadcastHelper implements BroadcastConstant{

	public static void sendExit() {
        // The action names are plain strings, not package-qualified, so receivers must filter on
        // exactly "EXIT" or "TIME_CHANGED".
        Intent intent = new Intent("EXIT");
        sendBroadcastAsync(intent);
    }
	
	public static void sendTimeChanged() {
		// No extras are attached, so a receiver gets the action alone.
		sendBroadcastAsync(new Intent("TIME_CHANGED"));
	}
	
  private static void sendBroadcastAsync(Intent intent) {
		JaltenorApp.get().sendBroadcastAsync(intent);
	}

}
