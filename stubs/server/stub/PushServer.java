package stub;

import com.dorrevik.android.dmcs.Util;
import com.dorrevik.android.dmcs.dmservice.AndroidEndpoint;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the push server that DmcsService connects to (the maker's server is not to be had).
 * Plain Java, TLS on 127.0.0.1 with the self-signed key in stubs/server/push-keystore.p12 (made
 * with keytool: CN and SAN 127.0.0.1, password "push-stand-in"). It speaks what the client speaks:
 * the stream opens with a HeartbeatConfig; the HandShake's token must be the digest the client
 * computes from the app's signature and the secret; bindings ("packageName:appUid") are kept per
 * device across connections until checkout; heartbeats are acked; pings expect a Pong; data
 * messages are pushed to bound users and their msgId acks recorded.
 */
public class PushServer implements Closeable {
	public static final int DEFAULT_PORT = 15222;
	/** The secret in DmcsService's meta-data. */
	public static final String DEFAULT_SECRET = "wojiaomt-push";
	private static final String KEYSTORE = "stubs/server/push-keystore.p12";
	private static final char[] PASSWORD = "push-stand-in".toCharArray();

	private final SSLServerSocket mServerSocket;
	private final String mSecret;
	private final String mSignature;
	private final Map<String, Set<String>> mBindings = new ConcurrentHashMap<String, Set<String>>();
	private final Map<String, Session> mSessions = new ConcurrentHashMap<String, Session>();
	private final List<String> mAcks = new CopyOnWriteArrayList<String>();
	private final List<String> mPongs = new CopyOnWriteArrayList<String>();
	private final AtomicInteger mHandshakes = new AtomicInteger();
	private final AtomicInteger mHeartbeats = new AtomicInteger();
	private final AtomicInteger mIds = new AtomicInteger();

	public PushServer() throws Exception {
		this(DEFAULT_PORT, DEFAULT_SECRET);
	}

	public PushServer(int port, String secret) throws Exception {
		mSecret = secret;
		mSignature = appSignature();
		mServerSocket = (SSLServerSocket) sslContext().getServerSocketFactory().createServerSocket(port, 50,
				InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread("push server") {
			public void run() {
				try {
					while (true) {
						Thread session = new Thread(new Session(mServerSocket.accept()), "push session");
						session.setDaemon(true);
						session.start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * The app's signing certificate exactly as the client reads it (AndroidEndpoint.getAppSignture),
	 * taken as it is: the server's record of the app it serves.
	 */
	private static String appSignature() throws Exception {
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Object endpoint = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, AndroidEndpoint.class);
		Method method = AndroidEndpoint.class.getDeclaredMethod("getAppSignture", String.class);
		method.setAccessible(true);
		return (String) method.invoke(endpoint, (Object) null);
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return context;
	}

	/**
	 * A client socket factory that trusts this server's key, for a host (such as Robolectric) where
	 * the platform's factory cannot open sockets.
	 */
	public static SSLSocketFactory trustingSocketFactory() {
		try {
			return sslContext().getSocketFactory();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The users ("packageName:appUid") bound on the device. */
	public Set<String> bindings(String deviceId) {
		Set<String> bound = mBindings.get(deviceId);
		if (bound == null) {
			mBindings.putIfAbsent(deviceId, ConcurrentHashMap.<String>newKeySet());
			bound = mBindings.get(deviceId);
		}
		return bound;
	}

	/** The msgIds the clients acked, in order. */
	public List<String> acks() {
		return mAcks;
	}

	/** The ids of the pings the clients answered. */
	public List<String> pongs() {
		return mPongs;
	}

	/** HandShakes received, refused ones included. */
	public int handshakes() {
		return mHandshakes.get();
	}

	/** HeartbeatPings received (each is acked). */
	public int heartbeats() {
		return mHeartbeats.get();
	}

	/** Whether the device has a live connection (one whose HandShake was taken). */
	public boolean connected(String deviceId) {
		return mSessions.containsKey(deviceId);
	}

	/**
	 * Pushes a data message to a bound user over the device's live connection; false when the user
	 * is not bound or the device is not connected.
	 */
	public boolean push(String deviceId, String user, String title, String body, Map<String, String> data) throws IOException {
		Session session = mSessions.get(deviceId);
		if (session == null || !bindings(deviceId).contains(user)) {
			return false;
		}
		StringBuilder xml = new StringBuilder("<message id=\"m" + mIds.incrementAndGet() + "\" to=\""
				+ escape(deviceId + "@" + session.mDomain + "/" + user) + "\" type=\"headline\"><subject>" + escape(title)
				+ "</subject><body>" + escape(body) + "</body><data xmlns=\"dj:mobile:data\">");
		for (Map.Entry<String, String> entry : data.entrySet()) {
			xml.append("<app-data key=\"").append(escape(entry.getKey())).append("\" value=\"").append(escape(entry.getValue())).append("\"/>");
		}
		session.send(xml.append("</data></message>").toString());
		return true;
	}

	/** Pings the device's live connection and returns the ping's id; its Pong lands in pongs(). */
	public String ping(String deviceId) throws IOException {
		Session session = mSessions.get(deviceId);
		String id = "ping" + mIds.incrementAndGet();
		session.send("<iq id=\"" + id + "\" type=\"get\" from=\"" + escape(session.mDomain) + "\" to=\""
				+ escape(deviceId + "@" + session.mDomain + "/" + session.mResource) + "\"><ping xmlns=\"urn:xmpp:ping\"/></iq>");
		return id;
	}

	/**
	 * Cuts the device's connection without ending the stream, as a lost link does; it is no longer
	 * the device's live connection from here on, not only once its session thread notices.
	 */
	public void drop(String deviceId) throws IOException {
		Session session = mSessions.remove(deviceId);
		if (session != null) {
			session.mSocket.close();
		}
	}

	@Override
	public void close() throws IOException {
		mServerSocket.close();
		for (Session session : mSessions.values()) {
			session.mSocket.close();
		}
	}

	/** One client connection. */
	private class Session implements Runnable {
		final Socket mSocket;
		Writer mOut;
		String mDomain;
		String mDeviceId;
		String mResource;

		Session(Socket socket) {
			mSocket = socket;
		}

		synchronized void send(String xml) throws IOException {
			mOut.write(xml);
			mOut.flush();
		}

		public void run() {
			try (Socket socket = mSocket) {
				mOut = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				XmlPullParser parser = new MXParser();
				parser.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				while (parser.next() != XmlPullParser.START_TAG) {
				}
				mDomain = parser.getAttributeValue(null, "to");
				send("<stream:stream from=\"" + escape(mDomain) + "\" id=\"s" + mIds.incrementAndGet()
						+ "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">"
						+ "<stream:features><HeartbeatConfig interval=\"600000\" uploadStat=\"false\" ip=\""
						+ socket.getInetAddress().getHostAddress() + "\"/></stream:features>");
				for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT
						&& !(event == XmlPullParser.END_TAG && parser.getDepth() == 1); event = parser.next()) {
					if (event == XmlPullParser.START_TAG) {
						String name = parser.getName(), id = parser.getAttributeValue(null, "id"), type = parser.getAttributeValue(null, "type");
						handle(name, id, type, readLeaves(parser));
					}
				}
				send("</stream:stream>");
			} catch (Exception e) {
				// the link is gone
			} finally {
				if (mDeviceId != null) {
					mSessions.remove(mDeviceId, this);
				}
			}
		}

		/**
		 * Reads to the end of the current element: the texts of the elements within, by name, and
		 * the namespace of the first one (under "xmlns").
		 */
		private Map<String, String> readLeaves(XmlPullParser parser) throws Exception {
			Map<String, String> leaves = new HashMap<String, String>();
			int depth = parser.getDepth();
			String leaf = null;
			for (int event = parser.next(); event != XmlPullParser.END_TAG || parser.getDepth() > depth; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					leaf = parser.getName();
					if (!leaves.containsKey("xmlns")) {
						leaves.put("xmlns", parser.getAttributeValue(null, "xmlns"));
					}
					leaves.put(leaf, "");
				} else if (event == XmlPullParser.TEXT && leaf != null) {
					leaves.put(leaf, leaves.get(leaf) + parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					leaf = null;
				}
			}
			return leaves;
		}

		private void handle(String name, String id, String type, Map<String, String> leaves) throws Exception {
			String namespace = leaves.get("xmlns");
			if ("HandShake".equals(name)) {
				mHandshakes.incrementAndGet();
				if (!Util.md5(mSignature.toLowerCase().trim() + mSecret).equals(leaves.get("token"))) {
					send("<HandShake type=\"error\"><error code=\"401\"/></HandShake></stream:stream>");
					mSocket.close();
					return;
				}
				mDeviceId = leaves.get("deviceId");
				mResource = leaves.get("resource");
				mSessions.put(mDeviceId, this);
				send("<HandShake type=\"result\"/>");
			} else if (mDeviceId == null) {
				// nothing but the HandShake before the HandShake
				mSocket.close();
			} else if ("HeartbeatPing".equals(name)) {
				mHeartbeats.incrementAndGet();
				send("<HeartbeatAck></HeartbeatAck>");
			} else if ("iq".equals(name) && "result".equals(type)) {
				mPongs.add(id);
			} else if ("iq".equals(name) && "dj:iq:bind".equals(namespace) && mDeviceId.equals(leaves.get("deviceId"))
					&& Util.md5(mSignature.toLowerCase() + mSecret).equals(leaves.get("verify"))) {
				bindings(mDeviceId).add(leaves.get("resource"));
				send("<iq id=\"" + escape(id) + "\" type=\"result\"><query xmlns=\"dj:iq:bind\"><jid>"
						+ escape(mDeviceId + "@" + mDomain + "/" + leaves.get("resource")) + "</jid></query></iq>");
			} else if ("iq".equals(name) && "dj:iq:checkout".equals(namespace) && mDeviceId.equals(leaves.get("deviceId"))) {
				bindings(mDeviceId).remove(leaves.get("packageName") + ":" + leaves.get("appUid"));
				send("<iq id=\"" + escape(id) + "\" type=\"result\"/>");
			} else if ("iq".equals(name) && "dj:msgId".equals(namespace)) {
				mAcks.add(leaves.get("id"));
				send("<iq id=\"" + escape(id) + "\" type=\"result\"/>");
			} else if ("iq".equals(name)) {
				send("<iq id=\"" + escape(id) + "\" type=\"error\"><error code=\"" + ("dj:iq:bind".equals(namespace) ? 401 : 501) + "\"/></iq>");
			}
		}
	}
}
