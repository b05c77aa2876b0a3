/*
 * Runs packet listeners on one background thread, in the order their packets were queued.
 * queuePacket adds each packet and its listener at the head of a list that is guarded by the
 * list's own lock, then wakes the thread. process takes units from the tail, so the oldest runs
 * first. The queue is capped and drops its oldest unit when full, and it logs once each time it
 * crosses a high-water mark. Nothing runs until start is called, and shutdown ends the loop once
 * the listener in progress returns.
 */
package org.jivesoftware.smack;

import android.util.Log;

import java.util.LinkedList;

import org.jivesoftware.smack.packet.Packet;

public class PacketProcessor
{
    /**
     * Size at which a warning is logged; reaching it logs once, and falling back below it logs
     * once more.
     */
    private static final int HIGHWATERMARK = 3840;

    /**
     * Cap on queued units; checkMaxPacketsQueued keeps the list from growing past it.
     */
    private static final int MAXQUEUESIZE = 5120;

    private final LinkedList<PacketUnit> queue;

    private Thread processThread;

    /**
     * Set by shutdown; once true, queuePacket ignores new packets and the processing loop stops.
     */
    private boolean done = false;

    /**
     * Remembers that the warning was logged, so each crossing logs once rather than on every
     * packet.
     */
    private boolean mExceededHighwaterMark = false;

    public PacketProcessor()
    {
        queue = new LinkedList<PacketUnit>();
    }

    /**
     * Called with the queue lock held, just before a unit is added. At 5120 units it removes the
     * tail, which is the oldest waiting unit, so the add that follows leaves the size at 5120. The
     * size read before that removal is still the one used for the high-water test.
     */
    private void checkMaxPacketsQueued()
    {
        final int queueSize = queue.size();
        PacketUnit unit = null;

        if (queueSize == MAXQUEUESIZE)
        {
            unit = queue.removeLast();
            Log.w("Smack", "[PacketProcessor] drop packet " + unit.packet + ", queue size exceeded " + MAXQUEUESIZE
                  + " !");
        }

        if (queueSize >= HIGHWATERMARK)
        {
            if (!mExceededHighwaterMark)
            {
                mExceededHighwaterMark = true;
                Log.w("Smack", "[PacketProcessor] queue exceeded highwater mark "
                                     + queueSize);
            }
        }
        else
        {
            if (mExceededHighwaterMark)
            {
                mExceededHighwaterMark = false;
                log("queue is now below highwater mark");
            }
        }
    }

    private void log(String message)
    {
        Log.d("Smack", "[PacketProcessor] " + message);
    }

    /**
     * Waits at most once, and not after shutdown. Returns null if woken with an empty queue by
     * shutdown, a spurious wakeup or an interrupt, and process just loops.
     */
    private PacketUnit nextPacket()
    {
        PacketUnit packet = null;
        synchronized (queue)
        {
            int qSize = 0;
            if (!this.done)
            {
                qSize = this.queue.size();
            }
            if (qSize == 0 && !this.done)
            {
                try
                {
                    this.queue.wait();
                }
                catch (InterruptedException ie)
                {}
            }

            if (this.queue.size() != 0)
            {
                packet = this.queue.removeLast();
            }
            return packet;
        }
    }

    private void process()
    {
        while (!this.done)
        {
            PacketUnit unit = nextPacket();
            if (unit != null)
            {
                final Packet packet = unit.packet;
                final PacketListener listener = unit.packetListener;

                if (Log.isLoggable("Smack", Log.VERBOSE))
                {
                    log("process " + packet + ", listener=" + listener);
                }
                // Listeners run outside the queue lock, so a slow listener does not block
                // queuePacket; one that throws does not end the thread.
                try
                {
                    listener.processPacket(packet);
                }
                catch (RuntimeException e)
                {
                    Log.w("Smack", "[PacketProcessor] listener " + listener + " failed on " + packet, e);
                }
            }
        }
    }

    public void queuePacket(Packet packet, PacketListener listener)
    {
        if (this.done)
        {
            return;
        }
        synchronized (queue)
        {
            checkMaxPacketsQueued();
            // Adding at the head while nextPacket removes from the tail gives first-in, first-out
            // order.
            queue.addFirst(new PacketUnit(packet, listener));
            queue.notifyAll();
        }
    }

    public void shutdown()
    {
        this.done = true;
        synchronized (this.queue)
        {
            this.queue.notifyAll();
        }
    }

    public void start()
    {
        // A second call, even after shutdown, only logs; the thread is never restarted.
        if (processThread != null)
        {
            log("thread already started");
            return;
        }

        processThread = new Thread()
        {
            public void run()
            {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                PacketProcessor.this.process();
            }
        };
        processThread.setName("Packet Processor");
        // As a daemon thread it does not keep the process alive on its own.
        processThread.setDaemon(true);
        processThread.start();
    }

    private static class PacketUnit
    {
        Packet packet;

        PacketListener packetListener;

        public PacketUnit(Packet packet, PacketListener packetListener)
        {
            this.packet = packet;
            this.packetListener = packetListener;
        }
    }

}
