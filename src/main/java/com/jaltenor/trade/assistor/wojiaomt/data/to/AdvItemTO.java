/*
 * Describes one advertisement entry with title, icon, URL and position. It is Serializable and
 * hashed by a key built from clz, dataType and id.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.io.Serializable;

public class AdvItemTO extends ResTO implements Serializable{

	/**
	 * A fixed version id keeps serialized forms readable while the class shape stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String description;
	
	public String icon;
	
	public long id;
	
	public int position;
	
	public String title;
	
	public String url;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + id;
	}
}
