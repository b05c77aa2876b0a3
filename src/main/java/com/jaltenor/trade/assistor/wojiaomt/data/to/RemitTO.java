/*
 * Remittance account and amount details from a response, all as strings. Hashing uses clz,
 * dataType and bankName and ignores the account number and amount.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class RemitTO extends ResTO {
	public String remitAccountName;
	public String remitAccountNo;
	public String remitBankOfDeposit;
	public String remitBank;
	public String status;
	public String money;
	public String bankName;
	public String token;
	public short resultCode;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+bankName;
	}
}
