/*
 * Builds a CSListTO from a reply. The envelope's token, result code and csStatusInfo text are
 * kept, and parseCsListItem turns each object in the "cs" array into a CSListItemTO. The whole
 * CSListTO is returned, so the status text and the items travel together.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CSListItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CSListTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CSListTOParser implements JsonParser<CSListTO>{

	@Override
	public String getDataType() {
		return Clz.CSListTO.name();
	}

	@Override
	public CSListTO parseObject(JSONObject o) throws ParserException {
		CSListTO to = new CSListTO();
		to.clz = Clz.CSListTO;
		to.token = o.optString("token", "");
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.csStatusInfo = o.optString("csStatusInfo","");
		to.dataType = DataType.Dir;
		to.csItemList = new ArrayList<CSListItemTO>();
		// A missing or non-array "cs" value leaves csItemList empty, not null.
		JSONArray jsonArray = o.optJSONArray("cs");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				CSListItemTO temp = new CSListItemTO();
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					temp = parseCsListItem(json);
					to.csItemList.add(temp);
				}
			}
		}
		return to;
	}
	
	private CSListItemTO parseCsListItem(JSONObject o){
		CSListItemTO t = new CSListItemTO();
		t.dataType = DataType.Item;
		t.clz = Clz.CSListTO;
		// Every item field, id included, is text and defaults to null. Only the per-item result
		// code has a numeric default, -1.
		t.id = o.optString("id", null);
		t.name = o.optString("name", null);
		t.sessionKey = o.optString("sessionKey", null);
		t.icon = o.optString("icon", null);
		t.token = o.optString("token", null);
		t.resultCode = (short) o.optInt("resultcode", -1);
		return t;
	}
}
