/*
 * Keeps the items of one list request in step with the server: load queues a ModelRequest, its
 * answer is posted to the main looper, and there the page replaces, extends or goes before mData
 * before finish clears the in-flight mode, runs onLoadFinished and calls every listener. A
 * generation counter lets only the newest request count, so overlapping loads cannot mix their
 * pages. The answer must be a List, or listeners get an error. Since the posted handlers read
 * mGeneration on the main thread, load should be called there too.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.model;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.data.api.ApiContext;
import com.jaltenor.trade.assistor.wojiaomt.data.api.ModelRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a list Uri, whose parser gives a List. With paging on and a "pos" parameter in the
 * Uri, loadMoreItems() asks for the items from pos = the count loaded, until a page comes back
 * empty or shorter than its "size". Listeners are told on the main thread.
 */
public class BaseListLoader<T> {

	/** How a page joins the items. */
	protected static final int REPLACE = 0, APPEND = 1, PREPEND = 2;

	/**
	 * Answers are posted here, so mData and the listeners change on the main thread whatever
	 * thread the queue calls back on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<ChangedListener> mListeners = new ArrayList<ChangedListener>();
	private final List<T> mData = new ArrayList<T>();
	private final RequestQueue mQueue;
	private final ApiContext mApiContext;
	private final Uri mUri;
	private final boolean mPaged;
	private boolean mMoreAvailable;
	/** The mode of the load in flight, or -1; an answer to an older load is dropped. */
	private int mLoadingMode = -1;
	/**
	 * Bumped by every load; each request keeps the value it saw, and its answer counts only if no
	 * later load has started.
	 */
	private int mGeneration;

	public BaseListLoader(RequestQueue queue, Uri uri, boolean paged) {
		this(queue, JaltenorApp.get().getApiContext(), uri, paged);
	}

	protected BaseListLoader(RequestQueue queue, ApiContext apiContext, Uri uri, boolean paged) {
		mQueue = queue;
		mApiContext = apiContext;
		mUri = uri;
		// Paging needs both the flag and a "pos" parameter, since loadMoreItems has nothing to
		// advance otherwise; without pos mMoreAvailable stays false.
		mPaged = paged && uri.getQueryParameter("pos") != null;
	}

	public int getCount() {
		return mData.size();
	}

	public T getItem(int position) {
		return mData.get(position);
	}

	public List<T> getData() {
		return mData;
	}

	public void addChangedListener(ChangedListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public boolean isMoreAvailable() {
		return mMoreAvailable;
	}

	/** Loads the first page in place of the items, unless a load is running; screens call it on every resume. */
	public void startLoadItems() {
		if (mLoadingMode < 0) {
			load(mUri, REPLACE);
		}
	}

	/** Loads the first page again in place of the items; the answer to a load still running, asked before, is dropped. */
	public void refresh() {
		load(mUri, REPLACE);
	}

	public void loadMoreItems() {
		if (mMoreAvailable && mLoadingMode < 0) {
			// Every parameter is copied as in the list Uri except pos, which becomes the count
			// held; e.g. pos=0&size=20 with 20 items loaded asks for pos=20&size=20.
			Uri.Builder b = mUri.buildUpon().clearQuery();
			for (String name : mUri.getQueryParameterNames()) {
				b.appendQueryParameter(name, name.equals("pos") ? String.valueOf(mData.size()) : mUri.getQueryParameter(name));
			}
			load(b.build(), APPEND);
		}
	}

	/** Called on the main thread when a load has ended, with or without items. */
	protected void onLoadFinished() {
	}

	protected void load(Uri uri, final int mode) {
		final int generation = ++mGeneration;
		mLoadingMode = mode;
		mQueue.add(new ModelRequest<Object>(mApiContext, uri, new AsyncCallback<Object>() {
			@Override
			public void onSuccess(final Object result) {
				mHandler.post(new Runnable() {
					@Override
					@SuppressWarnings("unchecked")
					public void run() {
						// A newer load has started, so this answer is dropped without touching the
						// items or mLoadingMode, which now belong to that load.
						if (generation != mGeneration) {
							return;
						}
						// A null or non-List result leaves the items as they were, and listeners
						// get onError with a ParserException.
						if (!(result instanceof List)) {
							finish(new ParserException("no list in the answer"));
							return;
						}
						List<T> page = (List<T>) result;
						if (mode == REPLACE) {
							mData.clear();
						}
						if (mode != PREPEND) {
							// size comes from the base Uri; e.g. with size=20 a page of 20 keeps
							// more available, while a page of 12 or an empty page ends paging. A
							// PREPEND page leaves mMoreAvailable as it was.
							String size = mUri.getQueryParameter("size");
							mMoreAvailable = mPaged && !page.isEmpty() && (size == null || page.size() >= Integer.parseInt(size));
						}
						// PREPEND inserts at 0, 1, 2 in turn, so the page keeps its order ahead of
						// the old items and skips items already held by equals; the other modes
						// add every item at the end, duplicates included.
						int at = mode == PREPEND ? 0 : mData.size();
						for (T item : page) {
							if (mode != PREPEND || !mData.contains(item)) {
								mData.add(mode == PREPEND ? at++ : mData.size(), item);
							}
						}
						finish(null);
					}
				});
			}

			@Override
			public void onFailure(final Throwable t) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (generation == mGeneration) {
							finish(t);
						}
					}
				});
			}
		}));
	}

	private void finish(Throwable error) {
		// The mode is cleared first, so onLoadFinished or a listener may start the next load at
		// once.
		mLoadingMode = -1;
		onLoadFinished();
		for (ChangedListener l : new ArrayList<ChangedListener>(mListeners)) {
			if (error == null) {
				l.onChanged();
			} else {
				l.onError(error);
			}
		}
	}
}
