/*
 * Response for a news list.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.ArrayList;

public class NewsListTO extends ResTO {
	public ArrayList<NewsListItemTo> newsItemList;
	public short resultCode;
	public String token;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// The key uses resultCode rather than the items, so two lists with the same clz, dataType
		// and code hash alike whatever they contain.
		return clz.name() + "_" + dataType.name() + "_" + resultCode;
	}
}
