/*
 * Packet filter that accepts a packet when the resource part of its recipient address starts with
 * a given package name.
 */
package org.jivesoftware.smack.filter;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.Packet;

public class PackageNamePacketFilter implements PacketFilter
{
    private String mPackageName;

    public PackageNamePacketFilter(String pkgName)
    {
        if (pkgName == null)
        {
            throw new IllegalArgumentException("Parameter  pkgName cannot be null.");
        }
        mPackageName = pkgName;
    }

    @Override
    public boolean accept(Packet packet)
    {
        boolean accept = false;
        final String to = packet.getTo();
        // The resource is everything after the first slash. For a@b/com.x.app/1 and the name com.x
        // it is com.x.app/1, which matches. No slash, or an empty resource, rejects the packet.
        final int slashIndex = to.indexOf("/");
        if (slashIndex >= 0)
        {
            final String resource = to.substring(slashIndex + 1);
            if (!TextUtils.isEmpty(resource))
            {
                accept = resource.startsWith(mPackageName);
            }
        }
        return accept;
    }
}
