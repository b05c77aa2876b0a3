/*
 * Reads the answer to deleting a message into a MessageDeleteTO item carrying only the result
 * code, -1 when absent, and the token, "" when absent.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageDeleteTO;

import org.json.JSONObject;

public class MessageDeleteTOParser implements JsonParser<MessageDeleteTO> {

	@Override
	public String getDataType() {
		return Clz.MessageDeleteTO.name();
	}

	@Override
	public MessageDeleteTO parseObject(JSONObject o) throws ParserException {
		MessageDeleteTO to = new MessageDeleteTO();
		to.clz = Clz.MessageDeleteTO;
		to.dataType = DataType.Item;
		// Whether the delete worked can only be told from this code, as no other field is read.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		return to;
	}
}
