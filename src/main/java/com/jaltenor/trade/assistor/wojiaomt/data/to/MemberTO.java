/*
 * Member profile from a response: contact details, security question and verification status.
 * Hashing uses only clz, dataType and realname.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class MemberTO extends ResTO {
	public String token;
	public String nickname;
	public String realname;
	public String phoneNum;
	public String email;
	public String qq;
	public String question;
	public String address;
	public int id;
	public short resultCode;
	public String authIDCardStatus;
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// Requires clz and dataType to be set; two members with the same real name and tags share
		// a hash code.
		return clz.name() + "_" + dataType.name() +"_"+realname;
	}
}
