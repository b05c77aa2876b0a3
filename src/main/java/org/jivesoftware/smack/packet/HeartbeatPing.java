/*
 * Packet that writes itself as a HeartbeatPing element with no attributes.
 */
package org.jivesoftware.smack.packet;

public class HeartbeatPing extends Packet
{
    
    public HeartbeatPing(){
    	
    }
    private long getLastStreamId()
    {
        return -1; // no stream id is tracked (Account's includeStreamId is off)
    }
    
    @Override
    public String toXML()
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("<HeartbeatPing>");
        long serverStreamId = getLastStreamId();
        // getLastStreamId returns -1, so this branch is skipped and the output is always
        // <HeartbeatPing></HeartbeatPing>.
        if(serverStreamId != -1){
            buf.append("<last-stream-id id=\"").append(serverStreamId).append("\" />");
        }
        buf.append("</HeartbeatPing>");
        return buf.toString();
    }
    
}
