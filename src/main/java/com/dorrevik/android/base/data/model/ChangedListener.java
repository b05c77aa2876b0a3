/*
 * Listener contract that models use to report data changes or load failures.
 */
package com.dorrevik.android.base.data.model;

/** Told when a model's data has changed or failed to load; called on the main thread. */
public interface ChangedListener {

	void onChanged();

	void onError(Throwable error);
}
