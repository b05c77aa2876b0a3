/*
 * One withdrawal account entry: id, bank, account, type and fee notice.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class WithdrawAccountInfoTO extends ResTO {
	
	public int id;
	public String bankName;
	public String account;
	public String type;
	public String feeNotice;

}
