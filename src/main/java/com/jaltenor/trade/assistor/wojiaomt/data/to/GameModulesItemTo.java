/*
 * Names one game module and its URL. It is Serializable and keyed by name, and that key also feeds
 * AreaListTO's key.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.io.Serializable;

public class GameModulesItemTo extends ResTO implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;

	public String url;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + name;
	}
}
