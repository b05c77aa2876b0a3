/*
 * Holds one chat response: session key, presence, extra info, result code and message, token and
 * the messages. It is keyed by sessionKey.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class IMChatTO extends ResTO {
	public String extInfo;

	public String presence;

	public short resultCode;

	public String resultMsg;

	public String sessionKey;

	public String token;
	
	public List<IMChatItemTO> tweets;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + sessionKey;
	}
}
