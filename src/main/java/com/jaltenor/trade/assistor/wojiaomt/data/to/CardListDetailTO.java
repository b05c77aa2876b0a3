/*
 * Describes one card product with icon, notice, title and its face price options; the hash key
 * uses title, not id.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class CardListDetailTO extends ResTO {
	public List<FacePriceDetialTO> facePrices;

	public String icon;

	public int id;

	public String notice;

	public String title;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + title;
	}
}
