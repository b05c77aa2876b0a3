/*
 * Maps a bind reply onto one BindResultTO marked as an Item.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BindResultTO;

import org.json.JSONObject;

public class BindResultTOParser implements JsonParser<BindResultTO> {

	@Override
	public String getDataType() {
		return Clz.BindResultTO.name();
	}

	@Override
	public BindResultTO parseObject(JSONObject o) throws ParserException {
		// Only the message, token and result code are read here.
		BindResultTO to = new BindResultTO();
		to.clz = Clz.BindResultTO;
		to.dataType = DataType.Item;
		// Absent message and token keys give empty strings, not null.
		to.resultMsg = o.optString("resultMsg", "");
		to.token = o.optString("token", "");
		// A missing or non-numeric resultCode becomes -1. The narrowing to short keeps only the
		// low 16 bits of larger values.
		to.resultCode = (short) o.optInt("resultCode", -1);
		return to;
	}

}
