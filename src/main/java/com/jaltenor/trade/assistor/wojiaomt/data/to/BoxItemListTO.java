/*
 * Response body holding the bought-item rows with resultCode and token.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class BoxItemListTO extends ResTO {
	public List<BoxItemInfoListTo> boxItemInfoList;
	public short resultCode;
	public String token;
}
