/*
 * Wraps the card product list. Its key uses resultCode, so every list with the same code and types
 * hashes the same whatever cards it holds.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class CardListTO extends ResTO {
	public List<CardListDetailTO> cards;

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
