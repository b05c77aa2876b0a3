/*
 * Response holder for logout, carrying only a short result code beside the inherited base fields.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class LogoutTO extends ResTO {
	public short resultCode;
}
