/*
 * Maps a single box item reply onto one BoxItemTO marked as an Item, copying its content, message,
 * token and result code.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BoxItemTO;

import org.json.JSONObject;

public class BoxItemTOParser implements JsonParser<BoxItemTO> {
	@Override
	public String getDataType() {
		return Clz.BoxItemTO.name();
	}

	@Override
	public BoxItemTO parseObject(JSONObject o) throws ParserException {
		BoxItemTO to = new BoxItemTO();
		to.clz = Clz.BoxItemTO;
		to.dataType = DataType.Item;
		// Text fields fall back to empty strings when their keys are absent, and the result code
		// falls back to -1.
		to.content = o.optString("content", "");
		to.resultMsg = o.optString("resultMsg", "");
		to.token = o.optString("token", "");
		to.resultCode = (short) o.optInt("resultCode", -1);
		return to;
	}
}
