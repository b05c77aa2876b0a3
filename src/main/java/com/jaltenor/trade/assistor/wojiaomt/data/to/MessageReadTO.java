/*
 * Response holder for marking a message read: a token and a short result code.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class MessageReadTO extends ResTO {
	public String token;
	public short resultCode;

}
