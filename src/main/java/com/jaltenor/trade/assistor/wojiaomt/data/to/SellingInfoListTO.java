/*
 * A row of the on-sale list, keyed by id.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

/**
 * An item on sale. type "0" points at the item page, "1" at an order.
 */
public class SellingInfoListTO extends ResTO {
	public long id;
	public String title;
	public String price;
	public String status;
	public String type;

	@Override
	public boolean equals(Object o) {
		// Equality and hashCode both use the clz_dataType_id string, so a change of price or
		// status does not make the row a different element.
		return o instanceof SellingInfoListTO ? o.toString().equals(toString()) : false;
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
