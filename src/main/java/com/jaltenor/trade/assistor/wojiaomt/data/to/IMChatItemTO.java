/*
 * Holds one chat message with sender, content, date and send status. The no-arg constructor tags
 * it as an IMChatItemTO item, and the four-argument constructor builds a local message in the
 * pending state.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.to;

import android.text.format.DateFormat;

import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;

public class IMChatItemTO extends ResTO {

	/**
	 * A status value of 2; the four-argument constructor sets the other constant, SEND_PENDING.
	 */
	public static final int SEND_FAILD = 2;

	public static final int SEND_PENDING = 1;

	public String content;

	public String creatdDate;

	public String from;

	public long id;

	public long KeyOrId;

	public int status;

	public IMChatItemTO() {
		clz = Clz.IMChatItemTO;
		dataType = DataType.Item;
	}

	public IMChatItemTO(String from, String content, long keyOrId,
			long createDate) {
		// Runs the no-arg constructor first, so clz and dataType are set before toString or
		// hashCode can be used.
		this();
		// locally created message gets a random negative id
		id = (long) (Math.random() * -1000000);
		this.from = from;
		this.content = content;
		KeyOrId = keyOrId;
		// createDate is in milliseconds since the epoch and is formatted to a string precise to
		// the minute.
		creatdDate = DateFormat.format("yyyy-MM-dd kk:mm", createDate)
				.toString();
		status = SEND_PENDING;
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
