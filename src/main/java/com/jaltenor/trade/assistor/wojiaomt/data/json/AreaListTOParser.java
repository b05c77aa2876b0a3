/*
 * Builds an AreaListTO directory for one game. It takes the top-level id, picture, client-only
 * flag and result code. It also fills gameModulesList from the "gameModules" array, which is an
 * empty list rather than null when that key is missing.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AreaListTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameModulesItemTo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A game's area: id is the game id as a string, and each module of "gameModules" routes by its
 * name and url, so both are never null.
 */
public class AreaListTOParser implements JsonParser<AreaListTO> {

	@Override
	public String getDataType() {
		return Clz.AreaListTO.name();
	}

	@Override
	public AreaListTO parseObject(JSONObject o) throws ParserException {
		AreaListTO to = new AreaListTO();
		to.clz = Clz.AreaListTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		// optString turns a numeric id into its text, so 12 becomes "12".
		to.id = o.optString("id", "");
		// isNull is true both for a missing key and for a JSON null, so either one leaves picUrl
		// null rather than some text.
		to.picUrl = o.isNull("picUrl") ? null : o.optString("picUrl");
		to.isOnlyClient = o.optBoolean("isOnlyClient", false);
		to.gameModulesList = new ArrayList<GameModulesItemTo>();
		JSONArray jsonArray = o.optJSONArray("gameModules");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				// Entries that are not objects are skipped, so the module list can be shorter than
				// the array.
				if (null != json) {
					GameModulesItemTo t = new GameModulesItemTo();
					t.clz = Clz.AreaListTO;
					t.dataType = DataType.Item;
					t.name = json.optString("name", "");
					t.url = json.optString("url", "");
					to.gameModulesList.add(t);
				}
			}
		}
		return to;
	}
}
