/*
 * add() routes a request by shouldCache() to one of two blocking queues, and start() launches the
 * threads that drain them. A forced refresh, a miss, or an expired or unparsable entry moves a
 * cacheable request on to the network queue, where the answer is fetched, parsed, stored if
 * cacheable and then delivered. Requests added before start() wait in the queues.
 */
package com.dorrevik.android.base.data;

import android.content.Context;

import com.dorrevik.android.base.DLog;
import com.dorrevik.android.base.data.extra.JsonRequest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs requests on worker threads: one cache thread answers cacheable requests from the cache
 * while fresh and hands the rest to N network threads, which fetch through RequestExecutorFactory.
 */
public class RequestQueue {

	/** How long a cached answer is served without asking the server. */
	private static final long CACHE_TTL = 10 * 60 * 1000L;

	/**
	 * Read by the cache thread while network threads write it, so the Cache given must tolerate
	 * concurrent calls.
	 */
	private final Cache mCache;
	private final BlockingQueue<JsonRequest<?>> mCacheQueue = new LinkedBlockingQueue<JsonRequest<?>>();
	private final BlockingQueue<JsonRequest<?>> mNetworkQueue = new LinkedBlockingQueue<JsonRequest<?>>();
	private final int mThreads;
	private boolean mStarted;

	public RequestQueue(Context context, Cache cache) {
		this(context, cache, 4);
	}

	public RequestQueue(Context context, Cache cache, int threads) {
		mCache = cache;
		mThreads = threads;
	}

	public synchronized void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		// Index 0 is the cache thread and 1..mThreads are network threads, so the default of 4
		// starts five threads.
		for (int i = 0; i <= mThreads; i++) {
			final boolean cacheThread = i == 0;
			Thread t = new Thread("RequestQueue-" + i) {
				@Override
				public void run() {
					BlockingQueue<JsonRequest<?>> queue = cacheThread ? mCacheQueue : mNetworkQueue;
					while (true) {
						try {
							JsonRequest<?> request = queue.take();
							if (cacheThread) {
								fromCache(request);
							} else {
								fromNetwork(request);
							}
						} catch (InterruptedException e) {
							return;
						} catch (Throwable e) {
							DLog.e("request callback failed", e);
						}
					}
				}
			};
			// Daemon threads do not keep the process alive.
			t.setDaemon(true);
			t.start();
		}
	}

	public void add(JsonRequest<?> request) {
		(request.shouldCache() ? mCacheQueue : mNetworkQueue).add(request);
	}

	private <T> void fromCache(JsonRequest<T> request) {
		Cache.Entry entry = request.isForceRefresh() ? null : mCache.get(request.getUri().toString());
		T result = null;
		boolean hit = false;
		if (entry != null && !entry.isExpired()) {
			try {
				result = request.parse(entry.data);
				hit = true;
			} catch (Exception e) {
				// a broken entry: ask the server
			}
		}
		if (hit) {
			request.deliver(result);
		} else {
			mNetworkQueue.add(request);
		}
	}

	private <T> void fromNetwork(JsonRequest<T> request) {
		T result;
		try {
			byte[] body = RequestExecutorFactory.getInstance().getExecutor(request.getUri()).execute(request);
			result = request.parse(body);
			if (request.shouldCache()) {
				Cache.Entry entry = new Cache.Entry();
				entry.data = body;
				// Expiry is ten minutes after the fetch: fetched at t, the answer is served from
				// cache until t + 600000 ms. The body is stored only after parse succeeded.
				entry.ttl = System.currentTimeMillis() + CACHE_TTL;
				mCache.put(request.getUri().toString(), entry);
			}
		} catch (Exception e) {
			request.deliverError(e);
			return;
		}
		// Delivery sits outside the try, so an exception from onSuccess does not become an
		// onFailure call; it propagates to the thread loop and is logged there.
		request.deliver(result);
	}
}
