/*
 * Turns the "items" array into a list of GameItemDetialTO items, one per object entry. The list is
 * empty when the key is missing, and no top-level field such as resultCode is kept.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.GameItemDetialTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Returns only a game's items from "items", the page a list loader adds; icons and goodsIcons
 * are arrays of URL strings.
 */
public class ItemListTOParser implements JsonParser<List<GameItemDetialTO>> {

	@Override
	public String getDataType() {
		return Clz.ItemListTO.name();
	}

	@Override
	public List<GameItemDetialTO> parseObject(JSONObject o) throws ParserException {
		List<GameItemDetialTO> items = new ArrayList<GameItemDetialTO>();
		JSONArray jsonArray = o.optJSONArray("items");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					GameItemDetialTO t = new GameItemDetialTO();
					t.clz = Clz.ItemListTO;
					t.dataType = DataType.Item;
					// id, serverId and typeId fall back to -1 when absent, while title, price,
					// server, type and itemIntro stay null, so callers have to check the texts.
					t.id = json.optInt("id", -1);
					t.title = json.optString("title", null);
					t.price = json.optString("price", null);
					t.server = json.optString("server", null);
					t.serverId = json.optInt("serverId", -1);
					t.type = json.optString("type", null);
					t.typeId = json.optInt("typeId", -1);
					t.itemIntro = json.optString("itemIntro", null);
					// Both picture lists go through ItemToParser.parseStrings, so they are empty
					// lists, never null.
					t.icons = ItemToParser.parseStrings(json.optJSONArray("icons"));
					t.goodsIcons = ItemToParser.parseStrings(json.optJSONArray("goodsIcons"));
					items.add(t);
				}
			}
		}
		return items;
	}
}
