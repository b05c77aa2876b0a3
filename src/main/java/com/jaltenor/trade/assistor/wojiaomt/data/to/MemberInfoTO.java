/*
 * Member account details from a response: identity, balance and verification flags. Hashing is
 * built only from clz, dataType and realname, so balance and flags do not affect it.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class MemberInfoTO extends ResTO {
	public String token;
	public String username;
	public String phoneNum;
	public short resultCode;
	public String realname;
	public String availBalance;
	public int id;
	public boolean hasPayPwd;
	public boolean hasIdCardNo;
	public boolean hasIdCardPic;
	public int idCardPicStatus;
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// Requires clz and dataType to be set; a null realname shows up as the text null, e.g.
		// "A_B_null".
		return clz.name() + "_" + dataType.name() +"_"+realname;
	}
}
