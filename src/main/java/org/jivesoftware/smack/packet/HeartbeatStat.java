/*
 * Mutable record of one heartbeat outcome: whether it timed out, the interval used and the
 * address.
 */
package org.jivesoftware.smack.packet;

public class HeartbeatStat
{
    public HeartbeatStat(boolean timeout, long interval, String ip)
    {
        super();
        this.timeout = timeout;
        this.interval = interval;
        this.ip = ip;
    }

    public boolean timeout;
    public long interval;
    public String ip;

    @Override
    public String toString()
    {
        // Prints every field with nothing left out; a null address appears as ip=null.
        final StringBuilder buf = new StringBuilder();
        buf.append("Heartbeat Stat: ");
        buf.append("timeout=").append(timeout);
        buf.append(", interval=").append(interval);
        buf.append(",ip=").append(ip);
        return buf.toString();
    }
    
}
