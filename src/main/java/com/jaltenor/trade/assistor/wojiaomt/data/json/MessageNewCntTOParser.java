/*
 * Reads the unread-message count answer into a MessageNewCntTO item with result code, token and
 * unReadCnt.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageNewCntTO;

import org.json.JSONObject;

public class MessageNewCntTOParser implements JsonParser<MessageNewCntTO> {

	@Override
	public String getDataType() {
		return Clz.MessageNewCntTO.name();
	}

	@Override
	public MessageNewCntTO parseObject(JSONObject o) throws ParserException {
		MessageNewCntTO to = new MessageNewCntTO();
		to.clz = Clz.MessageNewCntTO;
		to.dataType = DataType.Item;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		// A missing or non-numeric unReadCnt counts as 0, so an answer without the key reads as no
		// unread messages.
		to.unReadCnt = o.optInt("unReadCnt", 0);
		return to;
	}
}
