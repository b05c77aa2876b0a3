/*
 * Response body holding the coupon rows with resultCode and token.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class CouponListTO extends ResTO {
	public List<CouponListItemTO> couponItemList;
	public short resultCode;
	public String token;
}
