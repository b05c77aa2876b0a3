/*
 * Holds one balance history line: its text, creation date and id. It is keyed by createdDate, so
 * two lines with the same date string hash alike.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class BalanceDetialTO extends ResTO {
	public String content;
	public String createdDate;
	public long id;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_"
				+ createdDate;
	}
}
