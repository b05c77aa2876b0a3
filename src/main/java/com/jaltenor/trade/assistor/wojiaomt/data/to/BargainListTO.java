/*
 * Response body for a bargain list: the rows plus resultCode and token.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class BargainListTO extends ResTO {
	public List<BargainListItemTO> bargainItemList;
	public short resultCode;
	public String token;
}
