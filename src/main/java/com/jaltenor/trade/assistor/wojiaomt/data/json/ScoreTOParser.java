/*
 * Reads the score history into ScoreDetialTO rows, one per object in "list", and returns that list
 * alone, the List shape a list loader takes.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ScoreDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ScoreTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The score history, read like BalanceHistoryTOParser reads the balance history (the same "list"
 * key and entry fields), but into ScoreDetialTO rows for the score screen's loader.
 */
public class ScoreTOParser implements JsonParser<List<ScoreDetialTO>> {

	@Override
	public String getDataType() {
		return Clz.ScoreTO.name();
	}

	@Override
	public List<ScoreDetialTO> parseObject(JSONObject o) throws ParserException {
		// The rows are gathered in a ScoreTO's scoreDetialList, and that list is what parseObject
		// returns.
		ScoreTO to = new ScoreTO();
		to.clz = Clz.ScoreTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.scoreDetialList = new ArrayList<ScoreDetialTO>();
		JSONArray jsonArray = o.optJSONArray("list");
		// An absent array returns an empty list; entries that are not objects are skipped.
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					ScoreDetialTO temp = new ScoreDetialTO();
					temp.clz = Clz.ScoreTO;
					temp.dataType = DataType.Item;
					// An entry without a numeric id gets -1, unlike the 0 the other row parsers
					// here use.
					temp.id = json.optLong("id", -1);
					temp.content = json.optString("content", "");
					temp.createdDate = json.optString("createdDate", "");
					to.scoreDetialList.add(temp);
				}
			}
		}
		return to.scoreDetialList;
	}
}
