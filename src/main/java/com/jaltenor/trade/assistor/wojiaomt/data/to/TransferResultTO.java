/*
 * Transfer outcome with result code, message and token; the hash key uses token rather than the
 * message.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class TransferResultTO extends ResTO {
	
	public short resultCode;
    public String resultMsg;
    public String token;
    
    @Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+token;
	}

}
