/*
 * IQ get request whose only child is an empty ping element in the urn:xmpp:ping namespace.
 */
package org.jivesoftware.smack.packet;

public class Ping extends IQ
{
    public Ping(String to) {
        setTo(to);
        setType(Type.GET);
        setPacketID(getPacketID());
    }
    
    /**
     * Unlike the one-argument form, this also sets the sender and takes the id from the caller.
     */
    public Ping(String from,String to, String id){
        setTo(to);
        setFrom(from);
        setType(Type.GET);
        setPacketID(id);
    }
    @Override
    public String getChildElementXML()
    {
        return "<ping xmlns=\"urn:xmpp:ping\"/>";
    }

    
}
