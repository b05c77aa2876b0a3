/*
 * Carries one request's Uri, optional form params and cache flags, and ties them to its callback.
 * RequestQueue reads shouldCache and isForceRefresh to route it, the executor reads getHeaders and
 * getBody, and the queue then calls parse followed by deliver or deliverError.
 */
package com.dorrevik.android.base.data.extra;

import android.net.Uri;

import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.exception.ParserException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request whose answer is a JSON object: a GET without params, a form POST with them. The body
 * is parsed by JsonRawParserFactory, and the result or the failure goes to the callback on the
 * queue's worker thread.
 */
public class JsonRequest<T> {

	private final Uri mUri;
	private final AsyncCallback<T> mCallback;
	private Map<String, String> mParams;
	private boolean mShouldCache;
	private boolean mForceRefresh;

	public JsonRequest(Uri uri, AsyncCallback<T> callback) {
		mUri = uri;
		mCallback = callback;
	}

	public Uri getUri() {
		return mUri;
	}

	/** Null keeps the request a GET; a map, even empty, makes it a form POST. Null values are sent empty. */
	public void setParams(Map<String, String> params) {
		mParams = params;
	}

	/** Answers of a cacheable GET are kept in the queue's cache and served from it while fresh. */
	public void setShouldCache(boolean shouldCache) {
		mShouldCache = shouldCache;
	}

	/** Skips a cached answer and asks the server; the answer is still cached. */
	public void setForceRefresh(boolean forceRefresh) {
		mForceRefresh = forceRefresh;
	}

	public boolean shouldCache() {
		// Requests with params are never cached, whatever value setShouldCache was given.
		return mShouldCache && mParams == null;
	}

	public boolean isForceRefresh() {
		return mForceRefresh;
	}

	public Map<String, String> getHeaders() {
		// Returns a fresh empty map on each call; override to add headers.
		return new HashMap<String, String>();
	}

	/** The form body, or null for a GET. */
	public byte[] getBody() throws IOException {
		if (mParams == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Pairs follow the map's iteration order: {a: "x y", b: null} gives "a=x+y&b=", since
		// URLEncoder writes a space as '+'. An empty map gives an empty, non-null body.
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
			if (e.getValue() != null) {
				sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return sb.toString().getBytes("UTF-8");
	}

	/** A body that is not a JSON object throws. */
	public T parse(byte[] body) throws Exception {
		// The bytes are decoded as UTF-8 and must hold a single JSON object; otherwise the
		// JSONException goes up to the queue.
		return parse(new JSONObject(new String(body, "UTF-8")));
	}

	@SuppressWarnings("unchecked")
	protected T parse(JSONObject o) throws ParserException {
		// The cast is unchecked, so the value is whatever the matching parser returns, or the
		// JSONObject itself when no parser matches.
		return (T) JsonRawParserFactory.getInstance().parse(o);
	}

	public void deliver(T result) {
		mCallback.onSuccess(result);
	}

	public void deliverError(Throwable t) {
		mCallback.onFailure(t);
	}
}
