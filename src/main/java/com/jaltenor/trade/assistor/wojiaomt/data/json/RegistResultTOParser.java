/*
 * Reads a registration answer into a RegistResultTO item with the same fields LoginTOParser reads:
 * result code, token, message, user id, username, nickname and phone number.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.RegistResultTO;

import org.json.JSONObject;

public class RegistResultTOParser implements JsonParser<RegistResultTO> {

	@Override
	public String getDataType() {
		return Clz.RegistResultTO.name();
	}

	@Override
	public RegistResultTO parseObject(JSONObject o) throws ParserException {
		RegistResultTO to = new RegistResultTO();
		to.clz = Clz.RegistResultTO;
		to.dataType = DataType.Item;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.resultMsg = o.optString("resultMsg", "");
		// userId falls back to 0 and the texts to "" when absent, so a failed registration still
		// yields a full object whose resultCode tells the outcome.
		to.userId = o.optInt("userId", 0);
		to.username = o.optString("username", "");
		to.nickname = o.optString("nickname", "");
		to.phoneNum = o.optString("phoneNum", "");
		return to;
	}
}
