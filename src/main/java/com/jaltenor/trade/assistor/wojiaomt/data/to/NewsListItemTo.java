/*
 * One news headline entry; its hash key is clz, dataType and releaseDate, so entries sharing a
 * release date hash alike.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class NewsListItemTo extends ResTO {
	public String id;
	public String title;
	public String releaseDate;
	public String url;
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
    
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+releaseDate;
	}
}
