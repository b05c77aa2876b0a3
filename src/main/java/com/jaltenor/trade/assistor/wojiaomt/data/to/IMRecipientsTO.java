/*
 * Lists chat sessions along with an upload URL. An initializer tags each instance as
 * IMRecipientsTO, and getUnreadTotalCnt adds up the unread counts of the sessions.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import com.jaltenor.trade.assistor.wojiaomt.data.Clz;

import java.util.List;

public class IMRecipientsTO extends ResTO {
	public List<IMSessionKeyTO> recipients;

	public short resultCode;

	public String token;

	public String uploadUrl;

	{
		clz = Clz.IMRecipientsTO;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_"
				+ recipients;
	}

	public int getUnreadTotalCnt() {
		// A null list yields 0; counts of 2, 0 and 5 give 7. A null element throws
		// NullPointerException, and a very large sum wraps as int arithmetic.
		int total = 0;
		if (null != recipients) {
			for (IMSessionKeyTO item : recipients) {
				total += item.unreadCnt;
			}
		}
		return total;
	}
}
