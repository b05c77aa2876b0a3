/*
 * Wraps a list of game items with a result code and token; its key uses resultCode only.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class ItemListTO extends ResTO {
	public List<GameItemDetialTO> items;

	public short resultCode;

	public String token;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_"
				+ resultCode;
	}
}
