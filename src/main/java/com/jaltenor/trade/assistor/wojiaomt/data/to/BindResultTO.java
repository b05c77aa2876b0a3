/*
 * Holds the result of a bind request: code, message and token. It is keyed by resultMsg, so two
 * results with the same message hash alike.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class BindResultTO extends ResTO {
	public short resultCode;

	public String resultMsg;

	public String token;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_"
				+ resultMsg;
	}
}
