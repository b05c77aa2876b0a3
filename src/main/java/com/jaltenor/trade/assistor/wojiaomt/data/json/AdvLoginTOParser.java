/*
 * Reads one AdvLoginTO item holding only an id and a description; every other key of the reply is
 * ignored.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AdvLoginTO;

import org.json.JSONObject;

public class AdvLoginTOParser implements JsonParser<AdvLoginTO> {

	@Override
	public String getDataType() {
		return Clz.AdvLoginTO.name();
	}

	@Override
	public AdvLoginTO parseObject(JSONObject o) throws ParserException {
		AdvLoginTO to = new AdvLoginTO();
		to.clz = Clz.AdvLoginTO;
		to.dataType = DataType.Item;
		// A missing id gives 0 and a missing description gives "", so neither field is ever
		// absent.
		to.id = o.optLong("id", 0);
		to.description = o.optString("description", "");
		return to;
	}
}
