/*
 * Maps a single bargain reply onto one BargainTO marked as an Item, reading the envelope fields
 * plus itemId, the price bounds, notice and message.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BargainTO;

import org.json.JSONObject;

public class BargainTOParser implements JsonParser<BargainTO>{

	@Override
	public String getDataType() {
		return Clz.BargainTO.name();
	}

	@Override
	public BargainTO parseObject(JSONObject o) throws ParserException {
		BargainTO to = new BargainTO();
		to.clz = Clz.BargainTO;
		to.token = o.optString("token", "");
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.dataType = DataType.Item;
		// itemId, the price bounds and notice default to null when absent, whereas token and
		// resultMsg default to empty strings.
		to.itemId = o.optString("itemId",null);
		to.maxPrice = o.optString("maxPrice", null);
		to.minPrice = o.optString("minPrice", null);
		to.notice = o.optString("notice", null);
		to.resultMsg = o.optString("resultMsg", "");
		return to;
	}

}
