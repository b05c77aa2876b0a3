/*
 * Callback pair that JsonRequest.deliver and deliverError invoke with each request's outcome.
 */
package com.dorrevik.android.base.data;

/** The result of a request; called on the queue's worker thread. */
public interface AsyncCallback<T> {

	void onSuccess(T result);

	void onFailure(Throwable t);
}
