/*
 * Base for models that build a request from their Uri and callback and push it onto a shared
 * queue.
 */
package com.dorrevik.android.base.data.model;

import android.net.Uri;

import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.JsonRequest;

/** Loads one Uri through a queue; the result goes to the callback on the queue's worker thread. */
public abstract class BackgroundModel<T> {

	protected final RequestQueue mQueue;
	protected Uri mUri;
	private final AsyncCallback<T> mCallback;

	public BackgroundModel(RequestQueue queue, Uri uri, AsyncCallback<T> callback) {
		mQueue = queue;
		mUri = uri;
		mCallback = callback;
	}

	protected abstract JsonRequest<T> makeRequest();

	protected AsyncCallback<T> getCallback() {
		return mCallback;
	}

	public void startLoad() {
		// A new request is built on every call, so a reload uses the current mUri.
		mQueue.add(makeRequest());
	}
}
