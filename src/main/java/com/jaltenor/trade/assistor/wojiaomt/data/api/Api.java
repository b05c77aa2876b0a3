/*
 * Keeps the ApiContext given at construction and returns it from getApiConext, so every request
 * made through this object shares one context.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.api;

import com.dorrevik.android.base.data.RequestQueue;

/** The app's API: the context every request is made with. Models take the queue themselves. */
public class Api {

	private final ApiContext mApiContext;

	public Api(RequestQueue queue, ApiContext apiContext) {
		mApiContext = apiContext;
	}

	public ApiContext getApiConext() {
		return mApiContext;
	}
}
