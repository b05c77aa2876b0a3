/*
 * Holds one chat session entry with item title, price, icon, presence and unread count. The
 * initializer sets clz before any constructor body runs, and the key uses sessionKey.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import com.jaltenor.trade.assistor.wojiaomt.data.Clz;

public class IMSessionKeyTO extends ResTO {
	public String iconUri;

	public String itemPrice;

	public String itemTitle;

	public String presence;

	public String sessionKey;

	public String tabname;

	public int unreadCnt;

	{
		clz = Clz.IMSessionKeyTO;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_"
				+ sessionKey;
	}
}
