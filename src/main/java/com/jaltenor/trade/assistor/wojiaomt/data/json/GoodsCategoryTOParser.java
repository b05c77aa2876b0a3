/*
 * Registers under the GoodsCategoryTO data type but does no parsing: the reply object comes back
 * as it is.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;

import org.json.JSONObject;

/**
 * Hands the response on unchanged: both trading-options screens read "goodsCategories" from the
 * JSONObject and build their GoodsCategoryItemTO tree themselves.
 */
public class GoodsCategoryTOParser implements JsonParser<JSONObject> {

	@Override
	public String getDataType() {
		return Clz.GoodsCategoryTO.name();
	}

	@Override
	public JSONObject parseObject(JSONObject o) throws ParserException {
		// No check is made that "goodsCategories" exists, so readers of the object have to handle
		// its absence.
		return o;
	}
}
