/*
 * Response holder for the unread message count, with token and result code.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class MessageNewCntTO extends ResTO {
	public String token;
	public short resultCode;
	public int unReadCnt;

}
