/*
 * Wraps a list of balance lines with a result code and token. Its key embeds the list's string
 * form, so hashing walks every entry.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class BalanceHistoryTO extends ResTO {
	public List<BalanceDetialTO> balanceDetialList;
	public short resultCode;
	public String token;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_"
				+ balanceDetialList;
	}

}
