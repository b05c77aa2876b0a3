/*
 * Builds a LogoutTO item holding only the answer's result code, with -1 when the key is missing or
 * not a number.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.LogoutTO;

import org.json.JSONObject;

/**
 * LogoutTO has no token field, so only the result code is read.
 */
public class LogoutTOParser implements JsonParser<LogoutTO> {

	@Override
	public String getDataType() {
		return Clz.LogoutTO.name();
	}

	@Override
	public LogoutTO parseObject(JSONObject o) throws ParserException {
		LogoutTO to = new LogoutTO();
		to.clz = Clz.LogoutTO;
		to.dataType = DataType.Item;
		// The cast to short keeps only the low 16 bits of the int.
		to.resultCode = (short) o.optInt("resultCode", -1);
		return to;
	}
}
