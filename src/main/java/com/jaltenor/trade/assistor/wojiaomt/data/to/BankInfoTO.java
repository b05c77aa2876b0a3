/*
 * Pairs a bank id with its name and keeps the inherited identity methods.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class BankInfoTO extends ResTO {
	public int id;

	public String name;
}
