/*
 * One score entry, keyed for hashing by clz, dataType and createdDate.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class ScoreDetialTO extends ResTO {
	public long id;
	public String content;
	public String createdDate;
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() +"_"+createdDate;
	}
}
