/*
 * Response body carrying the favourite rows, resultCode and token.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class FavorListTO extends ResTO {
	public List<FavorListItemTO> favorItemList;
	public short resultCode;
	public String token;
}
