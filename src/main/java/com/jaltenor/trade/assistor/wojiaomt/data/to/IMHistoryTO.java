/*
 * Holds the message history for one session with its presence and token; hashing uses sessionKey,
 * so histories for the same session hash alike.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class IMHistoryTO extends ResTO {
	public String presence;

	public short resultCode;

	public String sessionKey;

	public String token;

	public List<IMChatItemTO> tweets;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_"
				+ sessionKey;
	}
}
