/*
 * Turns the "items" array into ItemRecommendTO items, one per object entry, reading each entry's
 * own token and result code along with its display texts. A missing array gives an empty list.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemRecommendTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Returns the recommended items from "items".
 */
public class ItemRecommendTOParser implements JsonParser<List<ItemRecommendTO>> {

	@Override
	public String getDataType() {
		return Clz.ItemRecommendTO.name();
	}

	@Override
	public List<ItemRecommendTO> parseObject(JSONObject o) throws ParserException {
		List<ItemRecommendTO> list = new ArrayList<ItemRecommendTO>();
		JSONArray jsonArray = o.optJSONArray("items");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				// Non-object entries are skipped.
				if (null != json) {
					ItemRecommendTO t = new ItemRecommendTO();
					t.clz = Clz.ItemRecommendTO;
					t.dataType = DataType.Item;
					// id falls back to 0; every text stays null when absent.
					t.id = json.optLong("id", 0);
					t.title = json.optString("title", null);
					t.name = json.optString("name", null);
					t.icon = json.optString("icon", null);
					t.price = json.optString("price", null);
					t.server = json.optString("server", null);
					t.type = json.optString("type", null);
					t.token = json.optString("token", null);
					// This reads the lower-case key "resultcode" from each entry and gives -1 when
					// it is absent; the short cast wraps codes above 32767.
					t.resultCode = (short) json.optInt("resultcode", -1);
					list.add(t);
				}
			}
		}
		return list;
	}
}
