/*
 * Holds the detail of one game item listing: icons, price, server, type and intro, with numeric
 * ids for server and type. It is Serializable, and its hash key is built from title, so listings
 * with equal titles hash the same.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.io.Serializable;
import java.util.List;

public class GameItemDetialTO extends ResTO implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<String> goodsIcons;
	public List<String> icons;
	public int id;
	public String itemIntro;
	public String price;
	public String server;
	public int serverId;
	public String title;
	public String type;
	public int typeId;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + title;
	}
}
