/*
 * Feeds a DataMessage straight into DataMessageManager.processPacket, with no connection, then
 * searches the application's sent broadcasts for the message action and checks which package it is
 * limited to.
 */
package com.dorrevik.android.dmcs.dmservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorrevik.android.dmcs.Constants;

import org.jivesoftware.smack.packet.DataMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pushed data messages turned into the app's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class DataMessageManagerTest {
	@Test
	public void messageToNoPackageStaysInTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		DataMessage message = new DataMessage();
		// The recipient has no resource part naming a package, so the broadcast must still be
		// limited to the app's own package.
		message.setTo("dev1@127.0.0.1");
		message.setSubject("新消息");
		message.setBody("您有一条新消息");
		new DataMessageManager(app, null, null).processPacket(message);

		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (Constants.ACTION_DMCS_MESSAGE.equals(sent.getAction())) {
				assertEquals(app.getPackageName(), sent.getPackage());
				return;
			}
		}
		throw new AssertionError("no message broadcast");
	}
}
