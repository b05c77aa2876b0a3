/*
 * Answers server pings: each packet given to processPacket is cast to Ping, and a matching Pong is
 * sent on the connection passed at construction. Any other packet type would make the cast throw,
 * so it suits only Ping-filtered registration.
 */
package com.dorrevik.android.dmcs.dmservice;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Ping;
import org.jivesoftware.smack.packet.Pong;

public class PingListener implements PacketListener {
	private XMPPConnection mConnection;

	public PingListener(XMPPConnection connection) {
		this.mConnection = connection;
	}

	/**
	 * Invoked when ping received from server, send a pong back 
	 */
	@Override
	public void processPacket(Packet packet) {
		Pong pong = new Pong((Ping) packet);
		mConnection.sendPacket(pong);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}
}
