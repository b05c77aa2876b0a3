/*
 * A list of agents with a status text.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.ArrayList;

public class CSListTO extends ResTO {
	public ArrayList<CSListItemTO> csItemList;
	public String csStatusInfo;
	public short resultCode;
	public String token;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// Appends the list's own toString, which calls each item's toString, so the key and the
		// hash change with every agent id and their order.
		return clz.name() + "_" + dataType.name() + "_" + csItemList;
	}
}
