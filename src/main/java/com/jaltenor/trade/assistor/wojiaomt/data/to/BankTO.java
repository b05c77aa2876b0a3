/*
 * Lists the available banks with a result code and token; the key includes the banks list's own
 * string form.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class BankTO extends ResTO {
	public List<BankInfoTO> banks;

	public short resultCode;

	public String token;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + banks;
	}
}
