/*
 * Turns a JSON reply into a list of balance entries. parseObject fills an envelope with the token
 * and result code, then walks the "list" array. Each object element goes to parseSBalanceDetialTO,
 * which builds one entry. Only the envelope's list is returned, so callers get the entries but not
 * the token or result code.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BalanceDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BalanceHistoryTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceHistoryTOParser implements JsonParser<List<BalanceDetialTO>> {
	@Override
	public String getDataType() {
		return Clz.BalanceHistoryTO.name();
	}

	@Override
	public List<BalanceDetialTO> parseObject(JSONObject o)
			throws ParserException {
		BalanceHistoryTO to = new BalanceHistoryTO();
		to.clz = Clz.BalanceHistoryTO;
		to.dataType = DataType.Dir;
		// A missing or non-numeric resultCode becomes -1. The int is narrowed to short, so a value
		// of 70000 would become 4464.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.balanceDetialList = new ArrayList<BalanceDetialTO>();
		JSONArray jsonArray = o.optJSONArray("list");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				BalanceDetialTO temp = new BalanceDetialTO();
				// optJSONObject yields null for elements that are not objects, so those are
				// skipped and the list can be shorter than the array.
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					temp = parseSBalanceDetialTO(json);
					to.balanceDetialList.add(temp);
				}
			}
		}
		return to.balanceDetialList;
	}

	private BalanceDetialTO parseSBalanceDetialTO(JSONObject json){
    	BalanceDetialTO temp = new BalanceDetialTO(); 
    	temp.createdDate = json.optString("createdDate", "");
    	temp.dataType = DataType.Item;
    	temp.clz = Clz.BalanceHistoryTO;
    	temp.content = json.optString("content", "");
    	temp.id = json.optLong("id", -1);
    	return temp;
    }
}
