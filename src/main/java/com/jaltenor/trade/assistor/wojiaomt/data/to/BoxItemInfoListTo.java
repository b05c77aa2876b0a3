/*
 * A row of the bought-items list whose identity is its id within a clz and dataType.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

/**
 * A bought item. Status and type start as empty placeholders, so a row without them still has
 * both objects.
 */
public class BoxItemInfoListTo extends ResTO {
	public long id;
	public String title;
	public String token;
	public short resultCode;
	public ItemInfoStatusTo boxItemInfoStatus = new ItemInfoStatusTo();
	public ItemInfoTypeTo boxItemInfoType = new ItemInfoTypeTo();

	@Override
	public boolean equals(Object o) {
		// Compares toString forms, so two rows with the same clz, dataType and id are equal even
		// if title, status or type differ; hashCode hashes the same string, so the two stay
		// consistent.
		return o instanceof BoxItemInfoListTo ? o.toString().equals(toString()) : false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + id;
	}
}
