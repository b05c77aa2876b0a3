/*
 * Reads the answer to marking a message read into a MessageReadTO item carrying only the result
 * code (-1 when absent) and the token ("" when absent).
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageReadTO;

import org.json.JSONObject;

public class MessageReadTOParser implements JsonParser<MessageReadTO> {

	@Override
	public String getDataType() {
		return Clz.MessageReadTO.name();
	}

	@Override
	public MessageReadTO parseObject(JSONObject o) throws ParserException {
		MessageReadTO to = new MessageReadTO();
		to.clz = Clz.MessageReadTO;
		to.dataType = DataType.Item;
		// This code is the only outcome the answer yields; no message fields are read.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		return to;
	}
}
