/*
 * Recharge outcome with result code, token and message; hashing keys on clz, dataType and
 * resultMsg.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class RechargeResultTO extends ResTO {
	public short resultCode;
	public String token;
	public String resultMsg;
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+resultMsg;
	}
	
	

}
