/*
 * Response holding a list of form-field descriptions, plus the server, goods, type and path the
 * list belongs to.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.ArrayList;

public class ModelViewTO extends ResTO {
	public String agreement;
	public String token;
	public short resultCode;
//列表所属
	public String sgId;//游戏服务器ID  列表所属 
	public String goodsId;//商品ID   列表所属 
	public String groupType;//类型：1购买 2出售   列表所属 
	public String path;//"game"|"sell"跳转路径  列表所属 
	public ArrayList<ModelViewItemTo> modelViewListTo;
	
	@Override
	public boolean equals(Object o) {
		// Equality uses clz, dataType and token only, so the field list and ownership values play
		// no part; e.g. two responses with the same token are equal.
		if (o instanceof ModelViewTO) {
			return o.toString().equals(this.toString());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+ token;
	}
}
