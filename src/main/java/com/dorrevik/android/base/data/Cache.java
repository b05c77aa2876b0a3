/*
 * Key-to-entry store that RequestQueue fills from network answers and reads before fetching.
 */
package com.dorrevik.android.base.data;

/** Response bodies kept by key (the request's URI). */
public interface Cache {

	/** The entry stored under key, or null. */
	Entry get(String key);

	void put(String key, Entry entry);

	class Entry {
		public byte[] data;
		/** When the entry expires, in System.currentTimeMillis() time. */
		public long ttl;

		public boolean isExpired() {
			// An entry whose ttl equals the current time still counts as fresh.
			return ttl < System.currentTimeMillis();
		}
	}
}
