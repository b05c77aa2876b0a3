/*
 * Response giving the bargain range for one item.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

/**
 * A bargain range. minPrice and maxPrice are whole numbers as strings.
 */
public class BargainTO extends ResTO {
	public String itemId;
	public String maxPrice;
	public String minPrice;
	public String notice;
	public short resultCode;
	public String resultMsg;
	public String token;

	@Override
	public int hashCode() {
		// The hash follows toString, so it depends only on clz, dataType and itemId; prices,
		// notice and token play no part.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + itemId;
	}
}
