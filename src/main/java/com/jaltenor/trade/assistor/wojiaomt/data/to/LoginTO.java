/*
 * Holds a login result with user id, username, nickname, phone number, result code, message and
 * token; its hash key uses username.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class LoginTO extends ResTO {
	public String nickname;

	public String phoneNum;
	
	public short resultCode;

	public String resultMsg;
	
	public String token;
	
	public int userId;

	public String username;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + username;
	}
}
