/*
 * Singleton that maps a Uri scheme to the executor that fetches it; a single HTTP executor is
 * built with the factory and shared by all requests. RequestQueue's network threads call
 * getExecutor and then execute, and any IOException or IllegalArgumentException raised here
 * reaches the request's onFailure.
 */
package com.dorrevik.android.base.data;

import android.content.Context;
import android.net.Uri;

import com.dorrevik.android.base.data.extra.JsonRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Picks how a request's Uri is fetched by its scheme: http and https go through HttpURLConnection. */
public class RequestExecutorFactory {

	/** Fetches a request's answer body. */
	public interface RequestExecutor {
		byte[] execute(JsonRequest<?> request) throws IOException;
	}

	private static RequestExecutorFactory sInstance;

	private final RequestExecutor mHttpExecutor = new RequestExecutor() {
		@Override
		public byte[] execute(JsonRequest<?> request) throws IOException {
			HttpURLConnection conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				// Request headers go on first, so the POST Content-Type set below replaces any
				// Content-Type the request supplied.
				for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
				byte[] body = request.getBody();
				// Any non-null body, even the empty array from an empty params map, turns the call
				// into a POST.
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
				int code = conn.getResponseCode();
				// Only 2xx counts as success; a 404, for example, throws before the body is read,
				// and the finally still disconnects.
				if (code < 200 || code > 299) {
					throw new IOException("HTTP " + code + " for " + request.getUri());
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// Copies the stream in 4 KB chunks until read returns -1 at end of stream.
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
				in.close();
				return bytes.toByteArray();
			} finally {
				conn.disconnect();
			}
		}
	};

	/** Made before the queues; the caches stay with the queues that take them. */
	public static synchronized RequestExecutorFactory getInstance(Context context, Cache apiCache, Cache bitmapCache) {
		// Both arguments are ignored; this only returns the shared instance.
		return getInstance();
	}

	public static synchronized RequestExecutorFactory getInstance() {
		if (sInstance == null) {
			sInstance = new RequestExecutorFactory();
		}
		return sInstance;
	}

	public RequestExecutor getExecutor(Uri uri) {
		String scheme = uri.getScheme();
		// The scheme comparison is exact, so any other scheme, or a Uri with none, gets
		// IllegalArgumentException.
		if ("http".equals(scheme) || "https".equals(scheme)) {
			return mHttpExecutor;
		}
		throw new IllegalArgumentException("No executor for " + uri);
	}
}
