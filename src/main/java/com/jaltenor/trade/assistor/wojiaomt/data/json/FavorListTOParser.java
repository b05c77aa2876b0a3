/*
 * Parses a favourites reply into a list of FavorListItemTO. parseObject walks the "favors" array
 * and parseFavorItemTo builds each entry. When a nested "status" object is present,
 * parseFavorItemInfoStatusTO reads it. The token and result code read at the top level are set on
 * a FavorListTO that is not returned.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.FavorListItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.FavorListTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.ItemInfoStatusTo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavorListTOParser implements JsonParser<List<FavorListItemTO>>{

	@Override
	public String getDataType() {
		return Clz.FavorListTO.name();
	}

	@Override
	public List<FavorListItemTO> parseObject(JSONObject o) throws ParserException {
		FavorListTO to = new FavorListTO();
		to.clz = Clz.FavorListTO;
		to.token = o.optString("token", "");
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.dataType = DataType.Dir;
		to.favorItemList = new ArrayList<FavorListItemTO>();
		JSONArray jsonArray = o.optJSONArray("favors");
		// No "favors" array means an empty list, and entries that are not JSON objects are
		// skipped.
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				FavorListItemTO temp = new FavorListItemTO();
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					temp = parseFavorItemTo(json);
					to.favorItemList.add(temp);
				}
			}
		}
		return to.favorItemList;
	}
	
	private FavorListItemTO parseFavorItemTo(JSONObject o){
		FavorListItemTO t = new FavorListItemTO();
		t.dataType = DataType.Item;
		t.clz = Clz.FavorListTO;
		// A missing id becomes 0, and title, itemId and token default to null.
		t.id = o.optLong("id", 0);
		t.title = o.optString("title", null);
		t.itemId = o.optString("itemId", null);
		t.token = o.optString("token", null);
		t.resultCode = (short) o.optInt("resultcode", -1);
		
		// favorItemInfoStatus stays unset when "status" is absent or not an object, so readers
		// must null-check it.
		JSONObject infoStatusjson =  o.optJSONObject("status");
		if(null != infoStatusjson){
			t.favorItemInfoStatus = parseFavorItemInfoStatusTO(infoStatusjson);
		}
		return t;
	}
   private ItemInfoStatusTo parseFavorItemInfoStatusTO(JSONObject json){
		ItemInfoStatusTo statusInfo = new ItemInfoStatusTo();
		statusInfo.dataType = DataType.Item;
		// Both status fields are read as strings that default to empty, so a numeric status id
		// arrives in its text form.
		statusInfo.description = json.optString("description", "");
		statusInfo.id = json.optString("id", "");
		return statusInfo;
	}

}
