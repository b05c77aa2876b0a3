/*
 * Reads a send reply into one IMSendTO item holding only the result code and the token; the rest
 * of the reply is ignored.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMSendTO;

import org.json.JSONObject;

public class IMSendTOParser implements JsonParser<IMSendTO> {

	@Override
	public String getDataType() {
		return Clz.IMSendTO.name();
	}

	@Override
	public IMSendTO parseObject(JSONObject o) throws ParserException {
		IMSendTO to = new IMSendTO();
		to.clz = Clz.IMSendTO;
		to.dataType = DataType.Item;
		// -1 stands for a reply with no resultCode; the short cast wraps larger codes, so 40001
		// reads as -25535.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		return to;
	}
}
