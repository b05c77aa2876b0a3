/*
 * Answers a Ping with a RESULT IQ that reuses its packet id and swaps to and from;
 * getChildElementXML returns null, so no child element is written.
 */
package org.jivesoftware.smack.packet;

/**
 * The result IQ answering a server ping: same id, addresses swapped, no child element.
 */
public class Pong extends IQ
{
    public Pong(Ping ping)
    {
        setType(Type.RESULT);
        setPacketID(ping.getPacketID());
        setTo(ping.getFrom());
        setFrom(ping.getTo());
    }

    @Override
    public String getChildElementXML()
    {
        return null;
    }
}
