/*
 * Response for one card reveal.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

/**
 * A revealed card: content is HTML.
 */
public class BoxItemTO extends ResTO {
	public String content;
	public short resultCode;
	public String resultMsg;
	public String token;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// The key joins clz, dataType and resultMsg; content has no part in it or in hashCode.
		return clz.name() + "_" + dataType.name() + "_" + resultMsg;
	}
}
