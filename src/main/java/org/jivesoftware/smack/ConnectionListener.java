package org.jivesoftware.smack;

/**
 * Hears when an XMPPConnection closes. Each call carries the connection's local id, so a listener
 * can tell a notice about an older connection from one about the current one.
 */
public interface ConnectionListener
{

    /**
     * The server closed the stream.
     */
    void connectionClosed(int localConnectionId);

    /**
     * The connection broke: an I/O error, a stream error, a refused handshake or a reset.
     */
    void connectionClosedOnError(int localConnectionId, Exception e);
}
