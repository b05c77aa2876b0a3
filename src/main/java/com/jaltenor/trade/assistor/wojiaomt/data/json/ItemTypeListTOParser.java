/*
 * Builds an ItemTypeListTO, a directory whose types list comes from GameListTOParser.parseGames
 * run on the "types" array; the result code falls back to -1 and the token to "" when absent.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTypeListTO;

import org.json.JSONObject;

/**
 * A game's item types from "types", read as game entries {id, title}.
 */
public class ItemTypeListTOParser implements JsonParser<ItemTypeListTO> {

	@Override
	public String getDataType() {
		return Clz.ItemTypeListTO.name();
	}

	@Override
	public ItemTypeListTO parseObject(JSONObject o) throws ParserException {
		ItemTypeListTO to = new ItemTypeListTO();
		to.clz = Clz.ItemTypeListTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		// optJSONArray yields null when "types" is absent or is not an array, and that value goes
		// to parseGames together with this parser's Clz.
		to.types = GameListTOParser.parseGames(o.optJSONArray("types"), Clz.ItemTypeListTO);
		return to;
	}
}
