/*
 * Holds one recommended item with its icon, price, server and type.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class ItemRecommendTO extends ResTO {

	public String icon;

	public long id;

	public String name;

	public String price;

	public short resultCode;

	public String server;

	public String title;

	public String token;

	public String type;

	@Override
	public boolean equals(Object o) {
		// Two items are equal when their clz_dataType_id keys match. hashCode uses the same key,
		// so items with a duplicate id collapse to one entry in a HashSet.
		return o instanceof ItemRecommendTO ? o.toString().equals(toString())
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
