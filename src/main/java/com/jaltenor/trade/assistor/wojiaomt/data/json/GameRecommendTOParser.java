/*
 * Hands the "games" array straight to GameListTOParser.parseGames, so recommended games follow the
 * game list's field rules and differ only by their Clz tag.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;

import java.util.List;

import org.json.JSONObject;

/**
 * Returns the recommended games from "games", as GameListDetialTO entries.
 */
public class GameRecommendTOParser implements JsonParser<List<GameListDetialTO>> {

	@Override
	public String getDataType() {
		return Clz.GameRecommendTO.name();
	}

	@Override
	public List<GameListDetialTO> parseObject(JSONObject o) throws ParserException {
		// A missing "games" key gives an empty list, not null.
		return GameListTOParser.parseGames(o.optJSONArray("games"), Clz.GameRecommendTO);
	}
}
