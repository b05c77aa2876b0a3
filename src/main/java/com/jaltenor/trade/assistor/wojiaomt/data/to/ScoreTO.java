/*
 * Score response with a list of entries. Its key appends the list's toString, so the hash follows
 * the list contents, and a null list gives "null".
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.util.List;

public class ScoreTO extends ResTO {
	public String token;
	public List<ScoreDetialTO> scoreDetialList;
	public short resultCode;
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+scoreDetialList;
	}
	
	
}
