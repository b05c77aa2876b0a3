/*
 * A callback contract for code that handles a received IQ packet.
 */
package com.dorrevik.android.dmcs.dmservice;

import org.jivesoftware.smack.packet.IQ;

public interface IQPacketHandler {
    public abstract void handlePacket(IQ iq);
}
