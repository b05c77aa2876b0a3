/*
 * Three threads share one connection. The caller's thread runs connect, the sends and bindAccount;
 * the reader parses stanzas and feeds them through dispatch to the PacketProcessor; the writer
 * drains mOutQueue. After connect nothing writes to the socket directly: every packet becomes XML
 * text in the queue. The call order is connect, then the HandShake (login or sendHandShakePacket),
 * then bindAccount for each app user. Whichever of close, the stream's end or an error reaches
 * shutdown first wins, and the listeners hear of it at most once, with the local id set
 * beforehand.
 */
package org.jivesoftware.smack;

import android.os.PowerManager;

import com.dorrevik.android.dmcs.dmservice.HeartbeatAlarm;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.DataMessage;
import org.jivesoftware.smack.packet.HandShake;
import org.jivesoftware.smack.packet.HeartbeatAck;
import org.jivesoftware.smack.packet.HeartbeatConfig;
import org.jivesoftware.smack.packet.HeartbeatPing;
import org.jivesoftware.smack.packet.HeartbeatStat;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The push client's own connection to the push server; Smack's packet classes are used as they
 * are. One socket, TLS from the first byte: connect() opens the stream and reads the server's
 * features (its HeartbeatConfig); then a reader thread parses the inbound stanzas and hands them
 * to the listeners through a PacketProcessor, and a writer thread sends the queued packets. The
 * client proves itself with a HandShake and binds each app user with a "dj:iq:bind" IQ.
 */
public class XMPPConnection
{
    /**
     * The writer stops only on this very String instance (compared with ==), so a packet whose
     * text happens to equal it does not end the writer.
     */
    private static final String END_OF_STREAM = "</stream:stream>";

    private final String mHost;
    private final int mPort;
    private final String mServiceName;
    private final SocketFactory mSocketFactory;
    private final ConnectionConfiguration mConfiguration;
    /**
     * Started in connect and shut down in shutdown; dispatch hands it each packet together with
     * the listener that should get it.
     */
    private final PacketProcessor mProcessor = new PacketProcessor();
    /**
     * Concurrent, so listeners can be added or removed, as bindAccount does, while the reader
     * iterates.
     */
    private final Map<PacketListener, PacketFilter> mPacketListeners = new ConcurrentHashMap<PacketListener, PacketFilter>();
    private final List<PacketListener> mDataMessageListeners = new CopyOnWriteArrayList<PacketListener>();
    private final List<ConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    /**
     * Unbounded, so add never blocks a sender; packets wait here as text already serialized on the
     * sender's thread.
     */
    private final BlockingQueue<String> mOutQueue = new LinkedBlockingQueue<String>();

    private Socket mSocket;
    private Thread mWriterThread;
    /**
     * Guarded by synchronized(this) in shutdown; once true it never goes back, so a closed
     * connection is not reused.
     */
    private boolean mClosed;
    /**
     * Set before the threads start and cleared at shutdown; while false, sendPacket throws and the
     * heartbeat and HandShake sends are dropped.
     */
    private volatile boolean mConnected;
    private volatile boolean mAuthenticated;
    /**
     * Read when a close notice is sent, so it must be set before the connection can close for
     * listeners to see the right id.
     */
    private volatile int mLocalConnectionId;
    private volatile PowerManager.WakeLock mWakeLock;
    private volatile HeartbeatAlarm mHeartbeatAlarm;
    private HeartbeatConfig mHeartbeatConfig;
    private String mUser;
    /**
     * Epoch milliseconds, written by the reader and writer threads and read by other threads,
     * hence volatile.
     */
    private volatile long mLastActivityFromServer;
    private volatile long mLastActivityToServer;

    /**
     * Keeps the settings only; connect() does the I/O.
     */
    public XMPPConnection(String host, int port, String serviceName, boolean isSsl, SocketFactory socketFactory)
            throws XMPPException
    {
        mHost = host;
        mPort = port;
        mServiceName = serviceName;
        // Without isSsl the given factory is ignored and the default plain socket factory is used.
        mSocketFactory = isSsl ? socketFactory : SocketFactory.getDefault();
        mConfiguration = new ConnectionConfiguration(host, port, serviceName);
    }

    /**
     * Opens the socket and the stream and reads the server's stream header and features, waiting
     * at most the packet reply timeout; then starts the packet processor, the writer and the
     * reader. A network failure comes wrapped in the XMPPException.
     */
    public void connect() throws XMPPException
    {
        final XmlPullParser parser = new MXParser();
        try
        {
            mSocket = mSocketFactory.createSocket(mHost, mPort);
            // The reply timeout bounds only the wait for the header and features; a silent server
            // makes the read throw, and the catch closes the socket.
            mSocket.setSoTimeout(SmackConfiguration.getPacketReplyTimeout());
            final Writer writer = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(), "UTF-8"));
            // The service name is escaped because it goes inside an attribute.
            writer.write("<stream:stream to=\"" + StringUtils.escapeForXML(mServiceName)
                         + "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">");
            writer.flush();
            parser.setInput(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
            readFeatures(parser);
            // From here reads block without a limit, since the reader may wait long between
            // stanzas; close or resetConnection ends such a wait by closing the socket.
            mSocket.setSoTimeout(0);
            // Set before any thread starts, so that packets sent from the reader or the listeners,
            // such as a HeartbeatAck, are accepted.
            mConnected = true;
            // The processor starts before the reader, which can dispatch packets as soon as it
            // runs.
            mProcessor.start();
            mWriterThread = new Thread("Smack Packet Writer")
            {
                public void run()
                {
                    writePackets(writer);
                }
            };
            // Daemon threads do not keep the process alive.
            mWriterThread.setDaemon(true);
            mWriterThread.start();
            Thread reader = new Thread("Smack Packet Reader")
            {
                public void run()
                {
                    readPackets(parser);
                }
            };
            reader.setDaemon(true);
            reader.start();
        }
        catch (Exception e)
        {
            closeSocket();
            // An XMPPException from readFeatures, such as a stream error, passes through as it is;
            // anything else is wrapped with host and port.
            throw e instanceof XMPPException ? (XMPPException) e
                    : new XMPPException("connection to " + mHost + ":" + mPort + " failed", e);
        }
    }

    /**
     * Reads up to the end of the server's stream:features; a HeartbeatConfig among them is kept.
     */
    private void readFeatures(XmlPullParser parser) throws Exception
    {
        for (int event = parser.next(); ; event = parser.next())
        {
            if (event == XmlPullParser.END_DOCUMENT)
            {
                throw new EOFException("stream closed while opening");
            }
            if (event == XmlPullParser.END_TAG && "stream:features".equals(parser.getName()))
            {
                return;
            }
            if (event == XmlPullParser.START_TAG && "stream:error".equals(parser.getName()))
            {
                // A stream error before the features reads the whole error element and fails
                // connect with it.
                throw new XMPPException(new StreamError(new Stanza(parser, false).child));
            }
            if (event == XmlPullParser.START_TAG && "HeartbeatConfig".equals(parser.getName()))
            {
                String interval = parser.getAttributeValue(null, "interval");
                String uploadStat = parser.getAttributeValue(null, "uploadStat");
                // Missing attributes give defaults: no interval gives 0 and no uploadStat gives
                // null; a non-numeric interval throws NumberFormatException, which connect wraps.
                mHeartbeatConfig = new HeartbeatConfig(uploadStat == null ? null : Boolean.valueOf(uploadStat),
                        interval == null ? 0 : Long.parseLong(interval), parser.getAttributeValue(null, "ip"));
            }
        }
    }

    /**
     * The reader thread: every inbound stanza counts as activity for the heartbeat, and is read
     * while the wake lock is held. The stream's end closes the connection, an error closes it on
     * error; either way the listeners hear of it once.
     */
    private void readPackets(XmlPullParser parser)
    {
        try
        {
            // parser.next() throws when the socket is closed under it, which sends control to the
            // catch.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                // Depth 1 is the stream element itself, so its end tag means the server closed the
                // stream.
                if (event == XmlPullParser.END_TAG && parser.getDepth() == 1)
                {
                    break;
                }
                // Text between stanzas is skipped; each START_TAG reached here is a stanza's
                // start, and readStanza reads that stanza to its end.
                if (event != XmlPullParser.START_TAG)
                {
                    continue;
                }
                // Local copies keep acquire and release on the same lock, and the mark on the same
                // alarm, even if a setter replaces them meanwhile.
                PowerManager.WakeLock wakeLock = mWakeLock;
                if (wakeLock != null)
                {
                    wakeLock.acquire();
                }
                try
                {
                    mLastActivityFromServer = System.currentTimeMillis();
                    HeartbeatAlarm heartbeatAlarm = mHeartbeatAlarm;
                    if (heartbeatAlarm != null)
                    {
                        heartbeatAlarm.markPacketReception();
                    }
                    readStanza(parser);
                }
                finally
                {
                    // In finally, so a stanza that throws still releases the lock.
                    if (wakeLock != null)
                    {
                        wakeLock.release();
                    }
                }
            }
            // Only the shutdown that wins reports; if close or an error got there first, this
            // finds mClosed set and stays silent.
            if (shutdown(true))
            {
                for (ConnectionListener listener : mConnectionListeners)
                {
                    listener.connectionClosed(mLocalConnectionId);
                }
            }
        }
        catch (Exception e)
        {
            // Covers parse failures as well as the XMPPExceptions that readStanza throws for a
            // refused HandShake or a stream error.
            closeOnError(e);
        }
    }

    /**
     * Messages become DataMessages, IQs the provider's packet or a ReceivedIQ; the HandShake reply
     * authenticates or (with an error) closes the connection, as a stream error does; a
     * HeartbeatPing is answered with a HeartbeatAck. Anything else, HeartbeatAck included, only
     * counts as activity.
     */
    private void readStanza(XmlPullParser parser) throws Exception
    {
        String name = parser.getName();
        // Only "iq" lets Stanza look up an IQ provider for the first child.
        Stanza stanza = new Stanza(parser, "iq".equals(name));
        if ("message".equals(name))
        {
            DataMessage message = new DataMessage();
            message.setSubject(stanza.texts.get("subject"));
            message.setBody(stanza.texts.get("body"));
            for (DataMessage.AppData appData : stanza.appData)
            {
                message.addAppData(appData);
            }
            dispatch(stanza.fill(message));
        }
        else if ("iq".equals(name))
        {
            // When no provider was found, the leaf texts become the IQ; bindAccount reads the jid
            // from these.
            IQ iq = stanza.iq != null ? stanza.iq : new ReceivedIQ(stanza.texts);
            iq.setType(IQ.Type.fromString(stanza.attributes.get("type")));
            dispatch(stanza.fill(iq));
        }
        else if ("HandShake".equals(name) && stanza.error != null)
        {
            // The thrown exception ends readPackets, which closes the connection on error with
            // this XMPPError.
            throw new XMPPException(stanza.error);
        }
        else if ("HandShake".equals(name))
        {
            // A HandShake without an error is the server's acceptance.
            mAuthenticated = true;
        }
        else if ("stream:error".equals(name))
        {
            throw new XMPPException(new StreamError(stanza.child));
        }
        else if ("HeartbeatPing".equals(name))
        {
            // Sent through the queue like any packet; if shutdown has begun, sendPacket throws,
            // and that ends the reader through its catch.
            sendPacket(new HeartbeatAck());
        }
    }

    private void dispatch(Packet packet)
    {
        // A packet goes to every registered listener whose filter accepts it, each delivery queued
        // separately on the processor.
        for (Map.Entry<PacketListener, PacketFilter> entry : mPacketListeners.entrySet())
        {
            if (entry.getValue().accept(packet))
            {
                mProcessor.queuePacket(packet, entry.getKey());
            }
        }
        // DataMessage listeners get it unfiltered, on top of any match above, so a listener
        // registered both ways receives it twice.
        if (packet instanceof DataMessage)
        {
            for (PacketListener listener : mDataMessageListeners)
            {
                mProcessor.queuePacket(packet, listener);
            }
        }
    }

    /**
     * The writer thread: sends the queued packets in order until the stream's end is sent or the
     * connection is shut down.
     */
    private void writePackets(Writer writer)
    {
        try
        {
            // take() blocks until something is queued; the interrupt from shutdown wakes it with
            // InterruptedException, which ends the thread quietly.
            for (String xml = mOutQueue.take(); ; xml = mOutQueue.take())
            {
                writer.write(xml);
                writer.flush();
                // Stamped after every flush, the stream's end included.
                mLastActivityToServer = System.currentTimeMillis();
                if (xml == END_OF_STREAM)
                {
                    return;
                }
            }
        }
        catch (InterruptedException e)
        {
        }
        catch (IOException e)
        {
            // A write failure closes on error; if shutdown already ran, closeOnError reports
            // nothing.
            closeOnError(e);
        }
    }

    /**
     * Closes once; true for the call that did it. A clean close first sends what is queued and the
     * stream's end, waiting a second at most.
     */
    private boolean shutdown(boolean clean)
    {
        // Only this check-and-set needs the lock; the rest runs once, in the single caller that
        // gets true.
        synchronized (this)
        {
            if (mClosed)
            {
                return false;
            }
            mClosed = true;
        }
        // The flags drop first, so new sends are refused before END_OF_STREAM is queued.
        mConnected = false;
        mAuthenticated = false;
        // Joining the writer from the writer thread itself would only wait out the full second;
        // this check skips that.
        if (clean && mWriterThread != Thread.currentThread())
        {
            mOutQueue.add(END_OF_STREAM);
            try
            {
                // Waits up to 1000 ms for the writer to send what is queued and the stream's end,
                // so a stuck write holds up the close no longer than that.
                mWriterThread.join(1000);
            }
            catch (InterruptedException e)
            {
            }
        }
        // The interrupt ends a writer still blocked in take(); a writer that already returned is
        // unaffected.
        mWriterThread.interrupt();
        mProcessor.shutdown();
        // Closing the socket makes the reader's blocked next() throw; its closeOnError then finds
        // mClosed set and stays silent.
        closeSocket();
        return true;
    }

    private void closeSocket()
    {
        try
        {
            // Null when createSocket itself failed in connect.
            if (mSocket != null)
            {
                mSocket.close();
            }
        }
        catch (IOException e)
        {
        }
    }

    private void closeOnError(Exception e)
    {
        // Errors from the reader, the writer and resetConnection can race; only the first one
        // reports.
        if (shutdown(false))
        {
            for (ConnectionListener listener : mConnectionListeners)
            {
                listener.connectionClosedOnError(mLocalConnectionId, e);
            }
        }
    }

    /**
     * Closes the stream and the socket; with notify the listeners hear connectionClosed.
     */
    public void close(boolean notify)
    {
        // With notify false the close is silent, and the reader that wakes afterwards also finds
        // mClosed set, so no notice comes from anywhere.
        if (shutdown(true) && notify)
        {
            for (ConnectionListener listener : mConnectionListeners)
            {
                listener.connectionClosed(mLocalConnectionId);
            }
        }
    }

    /**
     * Drops the connection at once (the link is taken for dead) and tells the listeners the error.
     */
    public void resetConnection(IOException e)
    {
        // Not a clean close: no stream end is sent and the socket is closed straight away.
        closeOnError(e);
    }

    /**
     * Queues the packet for the writer.
     *
     * @throws IllegalStateException when not connected
     */
    public void sendPacket(Packet packet)
    {
        if (!mConnected)
        {
            throw new IllegalStateException("Not connected to server.");
        }
        // toXML runs on the caller's thread; the writer only sends the text.
        mOutQueue.add(packet.toXML());
    }

    /**
     * Sends the HandShake without waiting: the server's reply arrives on the reader, and a refusal
     * closes the connection with its XMPPError. Dropped when the connection is already gone.
     */
    public void sendHandShakePacket(HandShake handShake)
    {
        if (mConnected)
        {
            mOutQueue.add(handShake.toXML());
        }
    }

    /**
     * The login of the older account protocol. This server authenticates by HandShake, so it sends
     * one made of the device id, the auth token and the resource; the other arguments go unused.
     */
    public void login(boolean useAndroidId, String username, String authToken, String resource, String deviceId,
                      boolean flag1, long value1, boolean flag2, Object option, boolean flag3, long value2,
                      int compress, boolean flag4, HeartbeatStat heartbeatStat, Map<String, String> loginSettings,
                      int networkType) throws XMPPException
    {
        // Returns as soon as the HandShake is queued; isAuthenticated turns true only once the
        // reply has been read.
        sendHandShakePacket(new HandShake(deviceId, authToken, resource));
    }

    /**
     * Binds an app user (resource "packageName:appUid") to this device and returns the JID the
     * server gives it.
     *
     * @param timeout in ms; 0 or less waits the packet reply timeout
     * @throws XMPPException with the server's error, or when no reply comes in time
     */
    public String bindAccount(final String deviceId, final String verify, final String resource, long timeout)
            throws XMPPException
    {
        IQ bind = new IQ()
        {
            @Override
            public String getChildElementXML()
            {
                // Every value is escaped, since each goes inside element text.
                return "<query xmlns=\"dj:iq:bind\"><deviceId>" + StringUtils.escapeForXML(deviceId) + "</deviceId><verify>"
                       + StringUtils.escapeForXML(verify) + "</verify><resource>" + StringUtils.escapeForXML(resource)
                       + "</resource></query>";
            }
        };
        bind.setType(IQ.Type.SET);
        // Capacity one: the first reply is kept, and offer drops any further one without blocking
        // the processor.
        final BlockingQueue<Packet> replies = new ArrayBlockingQueue<Packet>(1);
        PacketListener collector = new PacketListener()
        {
            public void processPacket(Packet packet)
            {
                replies.offer(packet);
            }
        };
        // Registered before sendPacket so that a quick reply is not missed; the filter matches the
        // reply by the bind IQ's packet id.
        addPacketListener(collector, new PacketIDFilter(bind.getPacketID()));
        Packet reply = null;
        try
        {
            sendPacket(bind);
            // Example: a timeout of 0 or -5 waits SmackConfiguration.getPacketReplyTimeout() ms,
            // and 3000 waits 3 seconds; an interrupt leaves reply null, which is reported as no
            // response.
            reply = replies.poll(timeout > 0 ? timeout : SmackConfiguration.getPacketReplyTimeout(), TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
        }
        finally
        {
            // Removed in every case, also when sendPacket threw because the connection was gone.
            removePacketListener(collector);
        }
        if (reply == null)
        {
            throw new XMPPException("No response from the server.");
        }
        if (reply.getError() != null)
        {
            throw new XMPPException(reply.getError());
        }
        // The jid is the text of a jid leaf element in the reply; without one, this stores and
        // returns null.
        mUser = ((ReceivedIQ) reply).texts.get("jid");
        return mUser;
    }

    /**
     * Queues a HeartbeatPing; dropped when the connection is already gone (its close notice is on
     * the way), so the heartbeat alarm never throws.
     */
    public void sendHeartbeat()
    {
        if (mConnected)
        {
            mOutQueue.add(new HeartbeatPing().toXML());
        }
    }

    public void setHeartbeatAlarm(HeartbeatAlarm heartbeatAlarm)
    {
        // Its markPacketReception is called for every inbound stanza; null turns that off.
        mHeartbeatAlarm = heartbeatAlarm;
    }

    /**
     * Held while each inbound stanza is read; the lock should count references.
     */
    public void setWakeLock(PowerManager.WakeLock wakeLock)
    {
        mWakeLock = wakeLock;
    }

    public void setLocalConnectionId(int localConnectionId)
    {
        mLocalConnectionId = localConnectionId;
    }

    public int getLocalConnectionId()
    {
        return mLocalConnectionId;
    }

    public boolean isConnected()
    {
        // False before connect finishes, and from the start of shutdown on.
        return mConnected;
    }

    public boolean isAuthenticated()
    {
        // True once the server accepts the HandShake, false again after shutdown.
        return mAuthenticated;
    }

    public String getServiceName()
    {
        return mServiceName;
    }

    /**
     * The JID of the last bound app user, null before a bind.
     */
    public String getUser()
    {
        return mUser;
    }

    public ConnectionConfiguration getConnectionConfiguration()
    {
        return mConfiguration;
    }

    /**
     * The server's HeartbeatConfig from the stream's features; null when it sent none.
     */
    public HeartbeatConfig getHeartbeatConfig()
    {
        return mHeartbeatConfig;
    }

    public void addPacketListener(PacketListener listener, PacketFilter filter)
    {
        // Adding a listener again replaces its earlier filter, since the map is keyed by listener.
        mPacketListeners.put(listener, filter);
    }

    public void removePacketListener(PacketListener listener)
    {
        mPacketListeners.remove(listener);
    }

    /**
     * The listener gets every inbound DataMessage.
     */
    public void addDataMessageListener(PacketListener listener)
    {
        // A list, so adding the same listener twice delivers each message twice; there is no
        // remove.
        mDataMessageListeners.add(listener);
    }

    public void addConnectionListener(ConnectionListener listener)
    {
        mConnectionListeners.add(listener);
    }

    /**
     * The server's address; null before the socket exists.
     */
    public InetAddress getInetAddress()
    {
        return mSocket == null ? null : mSocket.getInetAddress();
    }

    public String getHostIpAddress()
    {
        InetAddress address = getInetAddress();
        return address == null ? null : address.getHostAddress();
    }

    public long getLastActivityFromServerTime()
    {
        // 0 until the first stanza arrives; epoch milliseconds otherwise.
        return mLastActivityFromServer;
    }

    public long getLastActivityToServerTime()
    {
        return mLastActivityToServer;
    }

    /**
     * An IQ without a provider as the server sent it: the texts of its leaf elements, by name.
     */
    private static class ReceivedIQ extends IQ
    {
        /**
         * The same map the Stanza filled, so the keys are leaf element names such as jid.
         */
        final Map<String, String> texts;

        ReceivedIQ(Map<String, String> texts)
        {
            this.texts = texts;
        }

        @Override
        public String getChildElementXML()
        {
            // Returns null, as the received texts are not turned back into XML.
            return null;
        }
    }

    /**
     * One inbound stanza read to its end tag: its attributes, the texts of its leaf elements by
     * name, its app data, the name of its first child and its error. For an IQ, the provider of
     * the first child (if any) reads that child into the iq.
     */
    private static class Stanza
    {
        final Map<String, String> attributes = new HashMap<String, String>();
        final Map<String, String> texts = new HashMap<String, String>();
        final List<DataMessage.AppData> appData = new ArrayList<DataMessage.AppData>();
        String child;
        XMPPError error;
        IQ iq;

        Stanza(XmlPullParser parser, boolean isIQ) throws Exception
        {
            // The stanza element's own attributes, read while the parser is still on its start
            // tag; id, to, from and type are used later.
            for (int i = 0; i < parser.getAttributeCount(); i++)
            {
                attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            int depth = parser.getDepth();
            String leaf = null;
            StringBuilder text = new StringBuilder();
            // Runs until the END_TAG back at the stanza's own depth, so the whole stanza, nested
            // children included, is consumed and the parser is left on its end tag.
            for (int event = parser.next(); event != XmlPullParser.END_TAG || parser.getDepth() > depth; event = parser.next())
            {
                if (event == XmlPullParser.START_TAG)
                {
                    // leaf is the latest open element and its text starts afresh, so only an
                    // element with no child elements keeps its text.
                    leaf = parser.getName();
                    text.setLength(0);
                    if (child == null)
                    {
                        child = leaf;
                        IQProvider provider = isIQ ? ProviderManager.getDefault().getIQProvider(leaf,
                                parser.getAttributeValue(null, "xmlns")) : null;
                        if (provider != null)
                        {
                            // leaf is cleared so that the end tag met next records no text entry
                            // for the element the provider read.
                            iq = provider.parseIQ(parser);
                            leaf = null;
                        }
                    }
                    if ("error".equals(leaf))
                    {
                        String code = parser.getAttributeValue(null, "code");
                        // Without a code attribute the error gets 500; a non-numeric code throws
                        // NumberFormatException, which ends the reader.
                        error = new XMPPError(code == null ? 500 : Integer.parseInt(code));
                    }
                    else if ("app-data".equals(leaf))
                    {
                        // One AppData per app-data element, in document order, with key and value
                        // taken from its attributes.
                        appData.add(new DataMessage.AppData(parser.getAttributeValue(null, "key"),
                                parser.getAttributeValue(null, "value")));
                    }
                }
                else if (event == XmlPullParser.TEXT)
                {
                    text.append(parser.getText());
                }
                else if (event == XmlPullParser.END_TAG && leaf != null)
                {
                    // Example: <message><body>hi</body><x><y>1</y></x></message> gives body=hi and
                    // y=1; the end tag of x finds leaf null, and a repeated name keeps the last
                    // text.
                    texts.put(leaf, text.toString());
                    leaf = null;
                }
            }
        }

        /**
         * Copies id, to and from; the error is set only when one was read.
         */
        Packet fill(Packet packet)
        {
            packet.setPacketID(attributes.get("id"));
            packet.setTo(attributes.get("to"));
            packet.setFrom(attributes.get("from"));
            if (error != null)
            {
                packet.setError(error);
            }
            return packet;
        }
    }
}
