/*
 * Reads the "games" array into a GameListTO directory through parseGames, which other parsers also
 * call with their own Clz tag; only resultCode is taken from the top level.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameListTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Games from "games". GameListTO has no token field. The list is a mutable ArrayList, since the
 * game screen adds the recommended games to it.
 */
public class GameListTOParser implements JsonParser<GameListTO> {

	@Override
	public String getDataType() {
		return Clz.GameListTO.name();
	}

	@Override
	public GameListTO parseObject(JSONObject o) throws ParserException {
		GameListTO to = new GameListTO();
		to.clz = Clz.GameListTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		// The Clz passed here tags every entry, so entries from this list can be told apart from
		// the same type parsed elsewhere.
		to.games = parseGames(o.optJSONArray("games"), Clz.GameListTO);
		return to;
	}

	/**
	 * The game entries of an array, shared by the game, recommended-game, server and item-type
	 * lists. capital holds comma-separated initials and is "" when absent, since the game screen
	 * splits it.
	 */
	static ArrayList<GameListDetialTO> parseGames(JSONArray jsonArray, Clz clz) {
		ArrayList<GameListDetialTO> list = new ArrayList<GameListDetialTO>();
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				// Non-object entries are skipped, so positions in the result can differ from those
				// in the array.
				if (null != json) {
					GameListDetialTO t = new GameListDetialTO();
					t.clz = clz;
					t.dataType = DataType.Item;
					// A missing id gives -1, so 0 stays a real id; title and packageName default
					// to "", and isCustom defaults to false.
					t.id = json.optInt("id", -1);
					t.title = json.optString("title", "");
					t.capital = json.optString("capital", "");
					t.packageName = json.optString("packageName", "");
					t.isCustom = json.optBoolean("isCustom", false);
					list.add(t);
				}
			}
		}
		return list;
	}
}
