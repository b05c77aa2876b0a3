/*
 * Holds the result of sending a message: only a result code and token, with the inherited identity
 * methods.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class IMSendTO extends ResTO {
	public short resultCode;

	public String token;
}
