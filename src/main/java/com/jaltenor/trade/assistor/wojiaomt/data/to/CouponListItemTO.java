/*
 * Holds one coupon with its price, remaining and valid counts, validity date and notice.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class CouponListItemTO extends ResTO {
	public long id;

	public String notice;

	public String price;

	public String remainCnt;

	public short resultCode;

	public String title;

	public String token;

	public String validCnt;

	public String validDate;

	@Override
	public boolean equals(Object o) {
		// Equality and hashCode both rest on clz_dataType_id, so two coupons with the same id
		// match even if remainCnt has changed.
		return o instanceof CouponListItemTO ? (o.toString().equals(toString()))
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
