/*
 * Holds the unread count for one session key.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class IMNewItemTO extends ResTO {
	public String sessionKey;

	public int unReadCnt;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// The key puts unReadCnt where other classes put dataType, giving the clz name, then for
		// example 3, then the session key, so the hash changes as the count changes.
		return clz.name() + "_" + unReadCnt + "_" + sessionKey;
	}
}
