/*
 * Maps an item-detail reply onto one ItemTO and supplies parseStrings, which AccountTOParser and
 * ItemListTOParser also call for their URL lists. Texts fall back to "", numbers to 0, flags to
 * false and each picture array to an empty list.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An item's detail. Texts default to "", since the detail views show them and parse stockCnt;
 * the four picture lists are arrays of URL strings and are never null.
 */
public class ItemToParser implements JsonParser<ItemTO> {

	@Override
	public String getDataType() {
		return Clz.ItemTO.name();
	}

	@Override
	public ItemTO parseObject(JSONObject o) throws ParserException {
		ItemTO to = new ItemTO();
		to.clz = Clz.ItemTO;
		to.dataType = DataType.Item;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		// id is read as a long and is 0 when absent, while gameId is kept as text.
		to.id = o.optLong("id", 0);
		to.gameId = o.optString("gameId", "");
		to.gameLogo = o.optString("gameLogo", "");
		to.title = o.optString("title", "");
		to.server = o.optString("server", "");
		to.type = o.optString("type", "");
		to.price = o.optString("price", "");
		to.tradeCnt = o.optString("tradeCnt", "");
		to.sallerDesc = o.optString("sallerDesc", "");
		to.sallerDescHTML = o.optString("sallerDescHTML", "");
		to.jaltenorDesc = o.optString("jaltenorDesc", "");
		to.rewardPoint = o.optString("rewardPoint", "");
		to.expireDate = o.optString("expireDate", "");
		to.salerCreditPoint = o.optString("salerCreditPoint", "");
		to.safePoint = o.optString("safePoint", "");
		// The fallback is "0" rather than "", so parsing stockCnt as a number gives 0 instead of
		// failing on an empty string.
		to.stockCnt = o.optString("stockCnt", "0");
		// status, sellStatus and snapshotCnt are 0 when absent, so a real 0 cannot be told apart
		// from a missing value.
		to.status = o.optInt("status", 0);
		to.sellStatus = o.optInt("sellStatus", 0);
		to.snapshotCnt = o.optInt("snapshotCnt", 0);
		to.canBargain = o.optBoolean("canBargain", false);
		to.isMyGoods = o.optBoolean("isMyGoods", false);
		to.isFavor = o.optBoolean("isFavor", false);
		to.isOnlineTrade = o.optBoolean("isOnlineTrade", false);
		to.isStock = o.optBoolean("isStock", false);
		to.icons = parseStrings(o.optJSONArray("icons"));
		to.snapshots = parseStrings(o.optJSONArray("snapshots"));
		to.viewSnapshots_ori = parseStrings(o.optJSONArray("viewSnapshots_ori"));
		to.viewSnapshots_app = parseStrings(o.optJSONArray("viewSnapshots_app"));
		return to;
	}

	/**
	 * The strings of an array, in order; a missing array gives an empty list.
	 */
	static ArrayList<String> parseStrings(JSONArray jsonArray) {
		// A new list is made on each call, so a caller may add to it without touching another TO's
		// list.
		ArrayList<String> list = new ArrayList<String>();
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Reading through optString per index keeps the array's length and order: ["a",
				// "b"] gives "a" then "b".
				list.add(jsonArray.optString(i));
			}
		}
		return list;
	}
}
