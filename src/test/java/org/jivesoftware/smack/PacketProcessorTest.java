/*
 * Runs a PacketProcessor on its own thread and checks two cases: a throwing listener must not stop
 * later packets from being delivered, and a shutdown made while the thread is blocked on the
 * queue's lock must still let it end.
 */
package org.jivesoftware.smack;

import static com.jaltenor.trade.assistor.wojiaomt.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The thread that hands a connection's inbound packets to its listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketProcessorTest {
	@Test
	public void aListenerThatThrowsLeavesTheLaterPacketsDelivered() throws Exception {
		PacketProcessor processor = new PacketProcessor();
		processor.start();
		List<Packet> delivered = new CopyOnWriteArrayList<Packet>();
		// The throwing listener is queued first, so the second packet arrives only if the thread
		// outlives that exception.
		processor.queuePacket(new Message(), packet -> {
			throw new IllegalStateException("Not connected to server.");
		});
		processor.queuePacket(new Message(), delivered::add);
		waitFor(() -> !delivered.isEmpty());
		processor.shutdown();
	}

	@Test
	public void shutdownBeforeTheThreadTakesTheQueueEndsTheThread() throws Exception {
		PacketProcessor processor = new PacketProcessor();
		Object queue = ReflectionHelpers.getField(processor, "queue");
		Thread thread;
		// Holding the queue's lock stalls the thread as it enters nextPacket, so shutdown lands
		// after it saw the processor running but before it can wait.
		synchronized (queue) {
			processor.start();
			thread = ReflectionHelpers.getField(processor, "processThread");
			// it has seen the processor running and waits for the queue to fetch its next packet
			waitFor(() -> thread.getState() == Thread.State.BLOCKED
					&& "nextPacket".equals(thread.getStackTrace()[0].getMethodName()));
			processor.shutdown();
		}
		// Leaving the synchronized block lets the thread in; join waits up to 5000 ms before the
		// liveness check.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
