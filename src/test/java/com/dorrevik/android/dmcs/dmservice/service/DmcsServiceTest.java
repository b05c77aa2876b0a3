/*
 * Runs DmcsService under Robolectric against a local PushServer and checks the push client end to
 * end. It covers checkin and checkout bindings, pushed messages and their acks, a refused
 * handshake, reconnect alarms, heartbeats, storage low and ok, the screen-idle alarm, and stored
 * settings. Tests drive the service with start intents, broadcasts and alarms fired by hand, then
 * poll the outcome with waitFor while the client works on its own threads. Each test starts with
 * the Settings singleton cleared and dev1 stored as the device id, and ends with the service
 * logged out and the server closed.
 */
package com.dorrevik.android.dmcs.dmservice.service;

import static com.jaltenor.trade.assistor.wojiaomt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.dorrevik.android.dmcs.Constants;
import com.dorrevik.android.dmcs.Settings;
import com.dorrevik.android.dmcs.dmservice.AndroidEndpoint;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.SocketFactory;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import stub.PushServer;

/**
 * The push client against the stand-in push server, in the app as the manifest declares it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DmcsServiceTest.ShadowSSLCertificateSocketFactory.class, DmcsServiceTest.ShadowThreadSafeWakeLock.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DmcsServiceTest {
	private static final String PACKAGE = "com.jaltenor.trade.assistor.wojiaomt";
	// USER is the binding the server records for a checkin: the package, a colon, then the appUid
	// that send puts in every intent.
	private static final String USER = PACKAGE + ":42";
	// These are the actions of the alarms the service schedules; scheduled finds an alarm by them.
	private static final String RECONNECT = "com.dorrevik.android.dmcs.intent.action.DMCS_RECONNECT";
	private static final String SEND_IDLE = "com.dorrevik.android.dmcs.intent.action.SEND_IDLE";

	/** The platform's verifying factory cannot open sockets here: the client gets one that trusts the stand-in. */
	@Implements(SSLCertificateSocketFactory.class)
	public static class ShadowSSLCertificateSocketFactory {
		@Implementation
		protected static SocketFactory getDefault(int handshakeTimeoutMillis, SSLSessionCache cache) {
			return PushServer.trustingSocketFactory();
		}
	}

	/**
	 * Robolectric's wake lock leaves acquire() unsynchronized, unlike the platform's: the client's
	 * reader thread and main thread share one, and a release beside an acquire threw.
	 */
	@Implements(PowerManager.WakeLock.class)
	public static class ShadowThreadSafeWakeLock extends ShadowPowerManager.ShadowWakeLock {
		@Implementation
		@Override
		protected synchronized void acquire() {
			super.acquire();
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private PushServer server;
	private ServiceController<DmcsService> service;

	@Before
	public void setUp() {
		// the Settings singleton keeps the context it was first made with: give it this test's
		ReflectionHelpers.setStaticField(Settings.class, "instance", null);
		// dev1 is the device id that the tests pass to bindings, ping, push, drop and connected.
		// It is written before any service exists so the client identifies itself with it.
		app.getSharedPreferences("dmcs.config", 0).edit().putString("deviceId", "dev1").commit();
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			// Logs the service out the way the storage-low broadcast does, so no connection from
			// this test outlives it.
			service.get().handleDeviceStorageLow();
			// the logout runs on the service's worker: let it end here, not in the next test
			shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mWorkerLooper")).idle();
		}
		if (server != null) {
			server.close();
		}
	}

	/** Sends the intent the app sends for the user 42, starting the service first if needed. */
	private void send(String action) {
		// The app extra is a PendingIntent created by this app, and appUid 42 completes the USER
		// binding.
		Intent intent = new Intent(action).setClassName(app, DmcsService.class.getName())
				.putExtra("app", PendingIntent.getBroadcast(app, 0, new Intent(), 0)).putExtra("appUid", "42");
		if (service == null) {
			// Only the first call builds and creates the service; later calls deliver their intent
			// to that same service, so each test has one service.
			service = Robolectric.buildService(DmcsService.class, intent).create();
		}
		service.withIntent(intent).startCommand(0, 0);
	}

	private List<Intent> receive(String action) {
		// Register this before the event being awaited so the broadcast is caught; the returned
		// list fills as intents arrive.
		final List<Intent> received = new CopyOnWriteArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(action));
		return received;
	}

	/** The scheduled alarm that broadcasts the action, or null. */
	private ShadowAlarmManager.ScheduledAlarm scheduled(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// Matches on the action of the intent saved in the alarm's PendingIntent; the first
			// match wins, and null means none is set.
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	private Map<String, String> data(String msgId) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("clz", "message");
		data.put("msgId", msgId);
		return data;
	}

	@Test
	public void checkinBindsTheUserAndCheckoutRemovesIt() throws Exception {
		server = new PushServer();
		send(Constants.ACTION_DMCS_CHECKIN);
		// The binding appears on the server only after connect, handshake and bind, so the test
		// polls for it.
		waitFor(() -> server.bindings("dev1").contains(USER));

		// ping returns the id it sent, and the client's Pong reuses that id, which is what pongs
		// records.
		final String ping = server.ping("dev1");
		waitFor(() -> server.pongs().contains(ping));

		send(Constants.ACTION_DMCS_CHECKOUT);
		waitFor(() -> server.bindings("dev1").isEmpty());
	}

	@Test
	public void pushedMessageReachesTheReceiverAndIsAcked() throws Exception {
		server = new PushServer();
		send(Constants.ACTION_DMCS_CHECKIN);
		waitFor(() -> server.bindings("dev1").contains(USER));
		List<Intent> messages = receive(Constants.ACTION_DMCS_MESSAGE);

		// data carries clz and msgId 7. The client is expected to put clz into the broadcast and
		// to ack 7 back to the server.
		assertTrue(server.push("dev1", USER, "新消息", "您有一条新消息", data("7")));
		waitFor(() -> !messages.isEmpty());
		Intent message = messages.get(0);
		assertEquals("dev1", message.getStringExtra("deviceId"));
		assertEquals(PACKAGE, message.getStringExtra("packageName"));
		assertEquals("42", message.getStringExtra("appUid"));
		assertEquals("新消息", message.getStringExtra("title"));
		assertEquals("您有一条新消息", message.getStringExtra("body"));
		assertEquals("message", message.getStringExtra("clz"));
		waitFor(() -> server.acks().contains("7"));
	}

	@Test
	public void wrongSecretIsRefusedAndNotRetried() throws Exception {
		// The server holds a different secret, so the token the client computes from its own
		// secret cannot match, and the handshake is refused.
		server = new PushServer(PushServer.DEFAULT_PORT, "another secret");
		List<Intent> disconnected = receive("android.intent.action.GTALK_DISCONNECTED");
		service = Robolectric.buildService(DmcsService.class).create();

		waitFor(() -> !disconnected.isEmpty());
		assertEquals(5, disconnected.get(0).getIntExtra("err", -1));
		// No alarm at all is scheduled, and one handshake in total shows the client never tried
		// again.
		assertEquals(null, alarms().peekNextScheduledAlarm());
		assertEquals(1, server.handshakes());
	}

	@Test
	public void reconnectsAfterTheLinkDropsAndTheBindingHolds() throws Exception {
		server = new PushServer();
		send(Constants.ACTION_DMCS_CHECKIN);
		waitFor(() -> server.bindings("dev1").contains(USER));
		List<Intent> messages = receive(Constants.ACTION_DMCS_MESSAGE);

		server.drop("dev1");
		// After the drop the client schedules a reconnect alarm instead of connecting at once;
		// firing it by hand skips the delay.
		waitFor(() -> scheduled(RECONNECT) != null);
		alarms().fireAlarm(scheduled(RECONNECT));

		// push is retried until the new connection is bound; the binding comes back without a new
		// checkin intent.
		waitFor(() -> server.push("dev1", USER, "新消息", "重连之后", data("8")));
		waitFor(() -> !messages.isEmpty());
		assertEquals("重连之后", messages.get(0).getStringExtra("body"));
		assertEquals(2, server.handshakes());
	}

	@Test
	public void failedConnectIsRetriedOnceTheServerIsUp() throws Exception {
		// No server listens yet, so the connect fails and a reconnect alarm is set. The server
		// starts only then, and firing the alarm must produce the first handshake.
		service = Robolectric.buildService(DmcsService.class).create();
		waitFor(() -> scheduled(RECONNECT) != null);
		server = new PushServer();
		alarms().fireAlarm(scheduled(RECONNECT));
		waitFor(() -> server.handshakes() == 1);
	}

	@Test
	public void heartbeatIsAckedAndTheAckObserved() throws Exception {
		server = new PushServer();
		// each stanza that comes in sets the heartbeat alarm anew: fire it once the bind's reply is taken
		List<Intent> bound = receive(Constants.ACTION_DMCS_AUTH);
		send(Constants.ACTION_DMCS_CHECKIN);
		waitFor(() -> !bound.isEmpty());

		// Firing the heartbeat alarm makes the client send a heartbeat, which the server counts
		// and acks.
		alarms().fireAlarm(scheduled(Constants.ACTION_DMCS_HEARTBEAT));
		// once the ack is seen, the alarm waits the heartbeat interval again instead of the 60 s ack
		// timeout; while the ack sets it anew, it is missing for a moment
		waitFor(() -> {
			ShadowAlarmManager.ScheduledAlarm heartbeat = scheduled(Constants.ACTION_DMCS_HEARTBEAT);
			return server.heartbeats() == 1 && heartbeat != null
					&& heartbeat.triggerAtTime > SystemClock.elapsedRealtime() + 60000;
		});
	}

	@Test
	public void lowStorageLogsOutAndStorageOkLogsInWithTheBindingBack() throws Exception {
		server = new PushServer();
		send(Constants.ACTION_DMCS_CHECKIN);
		waitFor(() -> server.bindings("dev1").contains(USER));
		List<Intent> messages = receive(Constants.ACTION_DMCS_MESSAGE);

		// Storage low logs the client out and, unlike a dropped link, leaves no reconnect alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		waitFor(() -> !server.connected("dev1"));
		assertEquals(null, scheduled(RECONNECT));

		// Storage ok logs in again, and the successful push shows the binding is back without a
		// new checkin.
		app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_OK));
		waitFor(() -> server.push("dev1", USER, "新消息", "存储恢复之后", data("9")));
		waitFor(() -> !messages.isEmpty());
		assertEquals("存储恢复之后", messages.get(0).getStringExtra("body"));
		assertEquals(2, server.handshakes());
	}

	@Test
	public void screenOffArmsTheIdleAlarmThatMarksTheUserIdleAndUserPresentEndsIt() throws Exception {
		service = Robolectric.buildService(DmcsService.class).create();
		// The idle alarm must fall exactly 30000 ms after this reading, since the clock does not
		// move between these steps.
		long off = SystemClock.elapsedRealtime();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> scheduled(SEND_IDLE) != null);
		assertEquals(off + 30000, scheduled(SEND_IDLE).triggerAtTime);

		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		waitFor(() -> scheduled(SEND_IDLE) == null);
		assertFalse(service.get().isUserIdle());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> scheduled(SEND_IDLE) != null);
		// Firing the idle alarm marks the user idle, and a later user-present clears that again.
		alarms().fireAlarm(scheduled(SEND_IDLE));
		waitFor(() -> service.get().isUserIdle());
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		waitFor(() -> !service.get().isUserIdle());
	}

	@Test
	public void connectsWithHeartbeatsTurnedOff() throws Exception {
		// a non-positive ack timeout turns the heartbeat off
		app.getSharedPreferences("dmcs.config", 0).edit().putInt("dmcs_heartbeat_ack_timeout_ms", 0).commit();
		server = new PushServer();
		send(Constants.ACTION_DMCS_CHECKIN);
		waitFor(() -> server.bindings("dev1").contains(USER));
	}

	@Test
	public void backoffMultiplierStoredWithPutDoubleIsRead() {
		// The value is written with putDouble and read through the account getter; a delta of 0
		// means it must come back as exactly 1.5.
		Settings.getInstance(app).putDouble("dmcs_reconnect_backoff_multiplier", 1.5);
		assertEquals(1.5, Settings.getInstance(app).getDefaultAccount().getReconnectBackoffRateMultiplier(), 0);
	}

	@Test
	public void shortReconnectSettingsLeaveTheLongOnes() {
		// Only short values and the long variant are stored. The long minimum delay must keep
		// 10000 and the long variant must read 60000, so the short keys must not feed the long
		// getters.
		app.getSharedPreferences("dmcs.config", 0).edit().putInt("dmcs_min_reconnect_delay_short", 1000)
				.putInt("dmcs_reconnect_variant_short", 2000).putInt("dmcs_reconnect_variant_long", 60000).commit();
		assertEquals(10000, Settings.getInstance(app).getDefaultAccount().getMinReconnectDelayLong());
		assertEquals(60000, Settings.getInstance(app).getDefaultAccount().getReconnectVariantLong());
	}

	@Test
	public void iqSentThroughTheIqPacketManagerGetsItsReply() throws Exception {
		server = new PushServer();
		send(Constants.ACTION_DMCS_CHECKIN);
		waitFor(() -> server.bindings("dev1").contains(USER));
		List<IQ> replies = new CopyOnWriteArrayList<IQ>();
		// An anonymous IQ carrying a dj:msgId query with id 5; the server records 5 as an ack and
		// answers with a result IQ.
		IQ ack = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns=\"dj:msgId\"><id>5</id></query>";
			}
		};
		AndroidEndpoint endpoint = ReflectionHelpers.getField(service.get(), "mMainEndpoint");
		// The endpoint is read from the service's field, and the server's reply reaches
		// replies::add as a RESULT.
		assertTrue(endpoint.getIQPacketManager().sendPacket(ack, replies::add));
		waitFor(() -> !replies.isEmpty());
		assertEquals(IQ.Type.RESULT, replies.get(0).getType());
		assertEquals("5", server.acks().get(0));
	}

	@Test
	public void accountLoginBroadcastLogsInAfterLowStorage() throws Exception {
		server = new PushServer();
		service = Robolectric.buildService(DmcsService.class).create();
		waitFor(() -> server.connected("dev1"));
		app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		waitFor(() -> !server.connected("dev1"));

		// The login broadcast must connect again after a storage-low logout, and a second
		// handshake shows a new connection was made.
		app.sendBroadcast(new Intent(Constants.ACCOUNT_SETTING_DMCS_LOGIN));
		waitFor(() -> server.connected("dev1") && server.handshakes() == 2);
	}

	@Test
	public void anotherUserLogsTheEndpointOutAndConnectsAnew() throws Exception {
		server = new PushServer();
		service = Robolectric.buildService(DmcsService.class).create();
		waitFor(() -> server.connected("dev1") && ReflectionHelpers.getField(service.get(), "mMainEndpoint") != null);
		// The first endpoint is kept so the test can see that it is disconnected after the switch.
		AndroidEndpoint first = ReflectionHelpers.getField(service.get(), "mMainEndpoint");

		// Storing a different username and then sending storage ok must disconnect the old
		// endpoint and connect anew, giving a second handshake.
		Settings.getInstance(app).setString(Settings.USERNAME, "another user");
		app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_OK));
		waitFor(() -> server.handshakes() == 2 && !first.isConnected());
	}
}
