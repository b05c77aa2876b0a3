/*
 * Response holder for a message deletion: a token and a short result code.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class MessageDeleteTO extends ResTO {
	public String token;
	public short resultCode;

}
