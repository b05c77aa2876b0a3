/*
 * Keeps one process-wide registry that maps an IQ child's element name and namespace to the
 * IQProvider that parses it. initializeBuiltInProviders must run before a lookup finds the ping,
 * and any pair not registered gets null.
 */
package org.jivesoftware.smack.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

/**
 * The IQ providers the connection's reader asks for each IQ child element (by element name and
 * namespace); an IQ without one is read as a plain result.
 */
public class ProviderManager
{
    private static final ProviderManager DEFAULT = new ProviderManager();

    private final Map<String, IQProvider> mIQProviders = new ConcurrentHashMap<String, IQProvider>();

    public static ProviderManager getDefault()
    {
        return DEFAULT;
    }

    /**
     * Registers the providers of the IQs the push server sends on its own: the ping.
     */
    public void initializeBuiltInProviders()
    {
        // The key is the element name, a space, then the namespace, the same string getIQProvider
        // builds. The parser is never read, so every ping becomes a Ping made with null arguments.
        mIQProviders.put("ping urn:xmpp:ping", new IQProvider()
        {
            public IQ parseIQ(XmlPullParser parser)
            {
                return new Ping(null, null, null);
            }
        });
    }

    public IQProvider getIQProvider(String elementName, String namespace)
    {
        return mIQProviders.get(elementName + " " + namespace);
    }
}
