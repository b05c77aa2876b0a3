/*
 * Registration outcome with user identity fields. The hash key is clz, dataType and resultMsg, so
 * the user fields do not affect it.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class RegistResultTO extends ResTO {
	public String resultMsg;
	public String token;
	public String username;
	public String phoneNum;
	public int userId;
	public String nickname;
	public short resultCode;
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+resultMsg;
	}
}
