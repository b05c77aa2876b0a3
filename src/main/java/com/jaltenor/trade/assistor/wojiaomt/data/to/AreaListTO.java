/*
 * Describes an area with its module list, picture URL and client-only flag; equality and hashing
 * both use the toString key.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import java.io.Serializable;
import java.util.ArrayList;

public class AreaListTO extends ResTO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public ArrayList<GameModulesItemTo> gameModulesList;

	public String id;

	public boolean isOnlyClient;

	public String picUrl;

	public short resultCode;
	
	public String token;

	@Override
	public boolean equals(Object o) {
		// Two instances are equal only when their keys match. The key embeds the list's own string
		// form, such as "[…_shop, …_mail]", so areas with the same module names are equal even if
		// id or picUrl differ.
		return o instanceof AreaListTO ? (o.toString().equals(toString())) : false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + gameModulesList;
	}
}
