/*
 * Wraps one ModelRequest, built from an ApiContext, a Uri and optional form params, and keeps the
 * parsed result of its last success. BackgroundModel drives the request through makeRequest(),
 * which hands the single AsyncCallback from getCallback() to each new request. That callback hops
 * to the main thread, then either stores the result and calls onChanged on every registered
 * ChangedListener, or passes the Throwable to onError. mData is only written inside that
 * main-thread post, so a listener reading getData() during onChanged sees the new result.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.model;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.data.model.BackgroundModel;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.wojiaomt.data.api.ApiContext;
import com.jaltenor.trade.assistor.wojiaomt.data.api.ModelRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One request and its result: a GET without params, a form POST with them. The result is kept and
 * the listeners are told on the main thread.
 */
public class DetailModel<T> extends BackgroundModel<T> {

	/**
	 * Bound to the main looper, so both callback paths deliver on the UI thread whatever thread
	 * the request finishes on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<ChangedListener> mListeners = new ArrayList<ChangedListener>();
	private final ApiContext mApiContext;
	private final Map<String, String> mParams;
	private final boolean mShouldCache;
	private final boolean mForceRefresh;
	private T mData;

	private final AsyncCallback<T> mResultCallback = new AsyncCallback<T>() {
		@Override
		public void onSuccess(final T result) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Stored before the loop so that a listener calling getData() from onChanged
					// reads this result and not the previous one.
					mData = result;
					// Iterates over a copy, so a listener may add or remove listeners from inside
					// onChanged without a ConcurrentModificationException.
					for (ChangedListener l : new ArrayList<ChangedListener>(mListeners)) {
						l.onChanged();
					}
				}
			});
		}

		@Override
		public void onFailure(final Throwable t) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A failure leaves mData untouched, so getData() keeps returning the previous
					// result.
					for (ChangedListener l : new ArrayList<ChangedListener>(mListeners)) {
						l.onError(t);
					}
				}
			});
		}
	};

	public DetailModel(RequestQueue queue, Uri uri, ApiContext apiContext) {
		this(queue, uri, apiContext, null, false, false);
	}

	public DetailModel(RequestQueue queue, Uri uri, ApiContext apiContext, Map<String, String> params) {
		this(queue, uri, apiContext, params, false, false);
	}

	/** A GET whose answer is cached; forceRefresh asks the server even while a cached one is fresh. */
	public DetailModel(RequestQueue queue, Uri uri, ApiContext apiContext, boolean shouldCache, boolean forceRefresh) {
		this(queue, uri, apiContext, null, shouldCache, forceRefresh);
	}

	private DetailModel(RequestQueue queue, Uri uri, ApiContext apiContext, Map<String, String> params,
			boolean shouldCache, boolean forceRefresh) {
		// makeRequest reads this Uri back as the inherited mUri.
		super(queue, uri, null);
		mApiContext = apiContext;
		mParams = params;
		mShouldCache = shouldCache;
		mForceRefresh = forceRefresh;
	}

	public void addChangedListener(ChangedListener listener) {
		// Duplicates are ignored, so a listener added twice is still notified once per result.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeChangedListener(ChangedListener listener) {
		mListeners.remove(listener);
	}

	/** The last result, or null before the first one. */
	public T getData() {
		return mData;
	}

	@Override
	protected AsyncCallback<T> getCallback() {
		return mResultCallback;
	}

	@Override
	protected JsonRequest<T> makeRequest() {
		// Every call builds a fresh request with the same params and cache flags; the GET
		// constructors pass a null mParams.
		ModelRequest<T> request = new ModelRequest<T>(mApiContext, mUri, getCallback());
		request.setParams(mParams);
		request.setShouldCache(mShouldCache);
		request.setForceRefresh(mForceRefresh);
		return request;
	}
}
