/*
 * Wraps the unread entries for each session. The key embeds the recipients list's string form, so
 * it changes whenever any entry's count changes.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class IMNewCntTO extends ResTO {
	public List<IMNewItemTO> recipients;

	public short resultCode;

	public String token;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + recipients;
	}
}
