/*
 * Withdrawal accounts response. Its hash key appends the accounts list's toString, so the hash
 * changes whenever the list does.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class WithdrawAccountTO extends ResTO {
	public String token;
	public List<WithdrawAccountInfoTO> accounts;

	public short resultCode;
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+accounts;
	}

}
