/*
 * Parses a bargain list reply. parseObject reads the "bargains" array, converts each object entry
 * with parseBargainListItemTO and returns the resulting list. The top-level token and result code
 * are stored on a BargainListTO that is then dropped, so only the items reach the caller.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BargainListItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BargainListTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BargainListTOParser implements JsonParser<List<BargainListItemTO>> {

	@Override
	public String getDataType() {
		return Clz.BargainListTO.name();
	}

	@Override
	public List<BargainListItemTO> parseObject(JSONObject o) throws ParserException {
		BargainListTO to = new BargainListTO();
		to.clz = Clz.BargainListTO;
		to.token = o.optString("token", "");
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.dataType = DataType.Dir;
		to.bargainItemList = new ArrayList<BargainListItemTO>();
		JSONArray jsonArray = o.optJSONArray("bargains");
		// An absent or non-array "bargains" value gives an empty list, and elements that are not
		// objects are skipped.
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				BargainListItemTO temp = new BargainListItemTO();
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					temp = parseBargainListItemTO(json);
					to.bargainItemList.add(temp);
				}
			}
		}
		return to.bargainItemList;
	}
	
	private BargainListItemTO parseBargainListItemTO(JSONObject o) {
		BargainListItemTO t = new BargainListItemTO();
		t.dataType = DataType.Item;
		t.clz = Clz.BargainListTO;
		// A missing id becomes 0 here. The text fields default to null, so callers must null-check
		// title, prices and dates.
		t.id = o.optLong("id", 0);
		t.title = o.optString("title", null);
		t.itemId = o.optString("itemId", null);
		t.oriPrice = o.optString("oriPrice", null);
		t.payPrice = o.optString("payPrice", null);
		t.createdDate = o.optString("createdDate", null);
		t.token = o.optString("token", null);
		// Each item reads its own token and a lower-case "resultcode" key. When that key is
		// absent, the item's code is -1.
		t.resultCode = (short) o.optInt("resultcode", -1);
		return t;
	}
	
	

}
