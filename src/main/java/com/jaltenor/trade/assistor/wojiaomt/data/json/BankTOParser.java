/*
 * Builds a BankTO from a JSON reply. The top-level token and result code go on the BankTO, and
 * parseBankInfoTO turns each object in the "list" array into a BankInfoTO. Unlike the list parsers
 * beside it, this returns the whole BankTO.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BankInfoTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BankTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankTOParser implements JsonParser<BankTO>{

	@Override
	public String getDataType() {
		return Clz.BankTO.name();
	}

	@Override
	public BankTO parseObject(JSONObject o) throws ParserException {
		BankTO to = new BankTO();
		to.clz = Clz.BankTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.banks = new ArrayList<BankInfoTO>();
		JSONArray jsonArray = o.optJSONArray("list");
		// With no "list" array, or a non-array value there, banks stays an empty list rather than
		// null.
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				BankInfoTO temp = new BankInfoTO();
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					temp = parseBankInfoTO(json);
					to.banks.add(temp);
				}
			}
		}
		return to;
	}
	
	private BankInfoTO parseBankInfoTO(JSONObject json){
		BankInfoTO temp = new BankInfoTO();
		temp.dataType = DataType.Item;
		temp.name = json.optString("name", "");
		// A missing or non-numeric id reads as -1, while a missing name becomes an empty string.
		temp.id = json.optInt("id", -1);
		return temp;
	}
}
