/*
 * Ties a BaseListLoader to a PullToRefreshListView. The constructor registers the pull handler on
 * the view. A pull calls refresh() when getPullToRefreshUri() gives null, and otherwise load() in
 * PREPEND mode. onLoadFinished ends the view's refreshing state.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.model;

import android.net.Uri;

import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.widget.PullToRefreshListView;
import com.jaltenor.trade.assistor.wojiaomt.data.api.ApiContext;

/**
 * A list loader driven by a PullToRefreshListView: a pull loads getPullToRefreshUri() and puts the
 * items not yet listed first, or reloads the list when that Uri is null.
 */
public class PullToRefreshListLoader<T> extends BaseListLoader<T> {

	private final PullToRefreshListView mView;

	public PullToRefreshListLoader(RequestQueue queue, ApiContext apiContext, Uri uri, boolean paged,
			PullToRefreshListView view) {
		super(queue, apiContext, uri, paged);
		mView = view;
		view.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Uri newer = getPullToRefreshUri();
				if (newer == null) {
					refresh();
				} else {
					load(newer, PREPEND);
				}
			}
		});
	}

	/** The Uri of the items newer than those listed, or null for a full reload. */
	protected Uri getPullToRefreshUri() {
		// Returning null here makes every pull a full refresh(); a subclass that can name the
		// newer items overrides this.
		return null;
	}

	@Override
	protected void onLoadFinished() {
		// Stops the view's refresh indicator once a load finishes, whichever branch the pull took.
		mView.onRefreshComplete();
	}
}
