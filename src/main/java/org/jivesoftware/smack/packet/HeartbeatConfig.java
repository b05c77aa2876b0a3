/*
 * Mutable holder for heartbeat settings: whether to upload statistics, an interval and an address.
 */
package org.jivesoftware.smack.packet;

public class HeartbeatConfig {

    public HeartbeatConfig(Boolean uploadStat, long interval, String ip) {
        this.uploadStat = uploadStat;
        this.interval = interval;
        this.ip = ip;
    }

    public Boolean uploadStat;
    public long interval;
    public String ip;

    @Override
    public String toString()
    {
        // Unset parts are left out: a null flag, a null address, or an interval of zero or less.
        // With only the interval set to 30, the result is Heartbeat Config: ,interval=30.
        final StringBuilder buf = new StringBuilder();
        buf.append("Heartbeat Config: ");
        if (uploadStat != null)
            buf.append("uploadStat=").append(uploadStat.booleanValue());
        if (interval > 0)
            buf.append(",interval=").append(interval);
        if (ip != null)
            buf.append(",ip=").append(ip);
        return buf.toString();
    }

}
