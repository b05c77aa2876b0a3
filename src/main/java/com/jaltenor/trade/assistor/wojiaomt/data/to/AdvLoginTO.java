/*
 * Describes an advertisement by id and text; hashCode follows the clz_dataType_id key from
 * toString.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

public class AdvLoginTO extends ResTO {
	public String description;
	
	public long id;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + id;
	}
}
