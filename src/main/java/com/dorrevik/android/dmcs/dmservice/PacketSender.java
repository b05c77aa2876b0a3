/*
 * Declares sending a packet over the MCS connection, with a boolean result.
 */
package com.dorrevik.android.dmcs.dmservice;

import org.jivesoftware.smack.packet.Packet;

public interface PacketSender {
	boolean sendPacketOverMcsConnection(final Packet p);
}
