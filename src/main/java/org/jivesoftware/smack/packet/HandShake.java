/*
 * Serializes the client's handshake as a HandShake element with deviceId, token and resource
 * children. The three values are fixed at construction, and each is XML-escaped when written.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The client's proof, sent right after the stream opens: its device id, the token computed from
 * the app's signature and the secret, and the JID resource (the package name).
 */
public class HandShake extends Packet
{
    private final String mDeviceId;
    private final String mToken;
    private final String mResource;

    public HandShake(String deviceId, String token, String resource)
    {
        mDeviceId = deviceId;
        mToken = token;
        mResource = resource;
    }

    @Override
    public String toXML()
    {
        // The children always come in the order deviceId, token, resource, and escaping keeps a
        // value holding & or < from breaking the element.
        return "<HandShake><deviceId>" + StringUtils.escapeForXML(mDeviceId) + "</deviceId><token>"
               + StringUtils.escapeForXML(mToken) + "</token><resource>" + StringUtils.escapeForXML(mResource)
               + "</resource></HandShake>";
    }
}
