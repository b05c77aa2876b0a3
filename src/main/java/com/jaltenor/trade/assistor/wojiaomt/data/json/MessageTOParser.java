/*
 * Parses one inbox page into a plain List of MessageItemTO rows rather than a wrapper object,
 * which is the shape BaseListLoader accepts. The top-level result code and token are not read;
 * each row keeps only values found in its own entry.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MessageItemTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Returns the inbox page from "messages". content is HTML and never null.
 */
public class MessageTOParser implements JsonParser<List<MessageItemTO>> {

	@Override
	public String getDataType() {
		return Clz.MessageTO.name();
	}

	@Override
	public List<MessageItemTO> parseObject(JSONObject o) throws ParserException {
		List<MessageItemTO> list = new ArrayList<MessageItemTO>();
		JSONArray jsonArray = o.optJSONArray("messages");
		// A missing "messages" array, or one of another type, gives an empty list rather than an
		// error; entries that are not objects are skipped, so the list can be shorter than the
		// array.
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					MessageItemTO t = new MessageItemTO();
					t.clz = Clz.MessageTO;
					t.dataType = DataType.Item;
					t.id = json.optLong("id", 0);
					t.content = json.optString("content", "");
					t.createdDate = json.optString("createdDate", "");
					// 1 once read; the detail screen marks a 0 message read on the server.
					t.isRead = (short) json.optInt("isRead", 0);
					t.token = json.optString("token", null);
					t.resultCode = (short) json.optInt("resultcode", -1);
					list.add(t);
				}
			}
		}
		return list;
	}
}
