/*
 * A customer-service agent row keyed by id.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

/**
 * A customer-service agent. id is numeric; a sessionKey means a chat already open.
 */
public class CSListItemTO extends ResTO {
	public String id;
	public String name;
	public String sessionKey;
	public String icon;
	public String token;
	public short resultCode;

	@Override
	public boolean equals(Object o) {
		// Equal when the toString keys match, meaning the same clz, dataType and id; name, icon
		// and sessionKey are ignored.
		return o instanceof CSListItemTO ? o.toString().equals(toString()) : false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + id;
	}
}
