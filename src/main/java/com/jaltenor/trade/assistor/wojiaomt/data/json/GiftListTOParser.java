/*
 * Returns the reply object itself, untouched, under the GiftListTO data type.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;

import org.json.JSONObject;

/**
 * No TO and no screen reads a gift list, so the response is handed on as it came.
 */
public class GiftListTOParser implements JsonParser<JSONObject> {

	@Override
	public String getDataType() {
		return Clz.GiftListTO.name();
	}

	@Override
	public JSONObject parseObject(JSONObject o) throws ParserException {
		// The same instance is returned, so any change a receiver makes to it also shows in the
		// reply object.
		return o;
	}
}
