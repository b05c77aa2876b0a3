/*
 * Holds account details returned to the app: balances, buyer and seller credit, withdrawal flags,
 * auth URLs and a token. hashCode is derived from toString, which keys the object by clz, dataType
 * and score, so two accounts with the same score hash alike.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class AccountTO extends ResTO {
	public List<String> accountAuthUrl;

	public String availBalance;

	public String buyerCreditPoint;

	public String buyerCreditTitle;

	public String buyerCreditUrl;

	public boolean hasTodayWithdraw;

	public boolean hasWithdraw;

	public String payPasswordAuthUrl;

	public int remitStep;

	public short resultCode;

	public String salerCreditPoint;

	public String salerCreditTitle;

	public String salerCreditUrl;

	public String score;

	public String token;

	public String unavailBalance;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// Throws NullPointerException when clz or dataType is unset; a null score prints as
		// "null".
		return clz.name() + "_" + dataType.name() + "_" + score;
	}
}
