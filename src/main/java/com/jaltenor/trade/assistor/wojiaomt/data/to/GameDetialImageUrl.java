/*
 * Pairs an app-sized image URL with the original one, keyed by appUrl for hashing.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class GameDetialImageUrl extends ResTO {
	public String appUrl;
	public String originalUrl;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + appUrl;
	}
}
