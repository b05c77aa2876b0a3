/*
 * Holds one bargain record with its original and paid prices, item id, title and date.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class BargainListItemTO extends ResTO {
	public String createdDate;

	public long id;

	public String itemId;

	public String oriPrice;

	public String payPrice;

	public short resultCode;

	public String title;

	public String token;

	@Override
	public boolean equals(Object o) {
		// Two records are equal whenever their clz_dataType_id keys match, regardless of prices or
		// title. hashCode uses the same key, so both stay consistent in sets and maps.
		return o instanceof BargainListItemTO ? (o.toString().equals(toString()))
				: false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + id;
	}
}
