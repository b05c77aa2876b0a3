/*
 * Connection subclass whose constructor passes host, port, service name, SSL flag and socket
 * factory to XMPPConnection.
 */
package org.jivesoftware.smack;

import javax.net.SocketFactory;

public class SSLXMPPConnection extends XMPPConnection
{
    public SSLXMPPConnection(String host, int port, int sslHandShakeTimeout,boolean isSsl, String serviceName, SocketFactory socketFactory)
            throws XMPPException
    {
        super(host, port, serviceName,isSsl, socketFactory);
    }
}
