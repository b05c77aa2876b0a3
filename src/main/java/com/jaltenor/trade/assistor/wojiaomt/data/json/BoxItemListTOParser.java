/*
 * Parses a box item list reply into a list of BoxItemInfoListTo. parseObject walks the "items"
 * array and parseBoxItemInfo builds each entry. parseBoxItemInfo in turn calls the status and type
 * helpers for the nested "status" and "type" objects. The top-level token and result code end up
 * on a BoxItemListTO that is not returned, so only the list reaches the caller.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BoxItemInfoListTo;
import com.jaltenor.trade.assistor.wojiaomt.data.to.BoxItemListTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemInfoStatusTo;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemInfoTypeTo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoxItemListTOParser implements JsonParser<List<BoxItemInfoListTo>>{

	@Override
	public String getDataType() {
		return Clz.BoxItemListTO.name();
	}

	@Override
	public List<BoxItemInfoListTo> parseObject(JSONObject o) throws ParserException {
		BoxItemListTO to = new BoxItemListTO();
		to.clz = Clz.BoxItemListTO;
		to.dataType = DataType.Dir;
		to.token = o.optString("token", "");
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.boxItemInfoList = new ArrayList<BoxItemInfoListTo>();
		// Without an "items" array the returned list is empty, and entries that are not objects
		// are skipped.
		JSONArray jsonArray = o.optJSONArray("items");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				BoxItemInfoListTo temp = new BoxItemInfoListTo();
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					temp = parseBoxItemInfo(json);
					to.boxItemInfoList.add(temp);
				}
			}
		}
		return to.boxItemInfoList;
	}
	
	private BoxItemInfoListTo parseBoxItemInfo(JSONObject o) {
		BoxItemInfoListTo t = new BoxItemInfoListTo();
		t.dataType = DataType.Item;
		t.clz = Clz.BoxItemListTO;
		// A missing id becomes 0, and title and token default to null.
		t.id = o.optLong("id", 0);
		t.title = o.optString("title", null);
		t.token = o.optString("token", null);
		t.resultCode = (short) o.optInt("resultcode", -1);
		
		// When "status" or "type" is absent or not an object, the matching field is left unset
		// rather than given an empty placeholder.
		JSONObject infoStatusjson =  o.optJSONObject("status");
		if(null != infoStatusjson){
			t.boxItemInfoStatus = parseBoxItemInfoStatusTO(infoStatusjson);
		}
		JSONObject infoTypejson = o.optJSONObject("type");
		if(null != infoTypejson){
			t.boxItemInfoType = parseBoxItemInfoTpeTO(infoTypejson);
		}
		return t;
		
	}
	private ItemInfoStatusTo parseBoxItemInfoStatusTO(JSONObject json){
		ItemInfoStatusTo statusInfo = new ItemInfoStatusTo();
		statusInfo.dataType = DataType.Item;
		statusInfo.description = json.optString("description", "");
		// The nested id is read as a string, so a numeric id in the JSON arrives in its text form
		// and a missing one as an empty string.
		statusInfo.id = json.optString("id", "");
		return statusInfo;
	}
	private ItemInfoTypeTo parseBoxItemInfoTpeTO(JSONObject json){
		ItemInfoTypeTo typeInfo = new ItemInfoTypeTo();
		typeInfo.dataType = DataType.Item;
		typeInfo.description = json.optString("description", "");
		typeInfo.id = json.optString("id", "");
		return typeInfo;
	}
}
