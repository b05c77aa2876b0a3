/*
 * Wraps item types as GameListDetialTO entries with a result code and token; the key uses
 * resultCode only.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class ItemTypeListTO extends ResTO {

	public short resultCode;

	public String token;

	public List<GameListDetialTO> types;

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
