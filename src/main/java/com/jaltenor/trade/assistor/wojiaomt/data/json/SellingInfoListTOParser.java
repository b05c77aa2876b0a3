/*
 * Parses the member's selling list into a plain List of SellingInfoListTO rows, one per object in
 * "items", with no wrapper, so a loader taking a List can use it directly; the top-level result
 * code and token are not read.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.SellingInfoListTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Returns the member's items on sale from "items".
 */
public class SellingInfoListTOParser implements JsonParser<List<SellingInfoListTO>> {

	@Override
	public String getDataType() {
		return Clz.SellingInfoListTO.name();
	}

	@Override
	public List<SellingInfoListTO> parseObject(JSONObject o) throws ParserException {
		List<SellingInfoListTO> list = new ArrayList<SellingInfoListTO>();
		JSONArray jsonArray = o.optJSONArray("items");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					SellingInfoListTO t = new SellingInfoListTO();
					t.clz = Clz.SellingInfoListTO;
					t.dataType = DataType.Item;
					t.id = json.optLong("id", 0);
					// title, price and status stay null when absent, while type falls back to ""
					// and id to 0; price is kept as text.
					t.title = json.optString("title", null);
					t.price = json.optString("price", null);
					t.status = json.optString("status", null);
					t.type = json.optString("type", "");
					list.add(t);
				}
			}
		}
		return list;
	}
}
