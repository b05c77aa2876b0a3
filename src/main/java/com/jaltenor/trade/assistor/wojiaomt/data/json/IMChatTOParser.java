/*
 * Builds an IMChatTO directory from the top-level session fields and passes "tweets" to
 * parseTweets. IMHistoryTOParser uses parseTweets too, so both chat replies read messages the same
 * way.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMChatItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMChatTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A chat session with its messages in "tweets".
 */
public class IMChatTOParser implements JsonParser<IMChatTO> {

	@Override
	public String getDataType() {
		return Clz.IMChatTO.name();
	}

	@Override
	public IMChatTO parseObject(JSONObject o) throws ParserException {
		IMChatTO to = new IMChatTO();
		to.clz = Clz.IMChatTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.resultMsg = o.optString("resultMsg", "");
		to.sessionKey = o.optString("sessionKey", "");
		to.presence = o.optString("presence", "");
		to.extInfo = o.optString("extInfo", "");
		// A missing "tweets" key gives an empty list, so a session with no messages is still a
		// usable TO.
		to.tweets = parseTweets(o.optJSONArray("tweets"));
		return to;
	}

	/**
	 * Chat messages, shared with IMHistoryTOParser. The date comes under "createdDate" and lands in
	 * the field spelled creatdDate.
	 */
	static ArrayList<IMChatItemTO> parseTweets(JSONArray jsonArray) {
		ArrayList<IMChatItemTO> list = new ArrayList<IMChatItemTO>();
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Non-object entries are skipped, so the message count can be lower than the array
				// length.
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					IMChatItemTO t = new IMChatItemTO();
					// id is read as a long, so values past the int range keep their full size; a
					// missing id gives 0.
					t.id = json.optLong("id", 0);
					t.from = json.optString("from", "");
					t.content = json.optString("content", "");
					t.creatdDate = json.optString("createdDate", "");
					// KeyOrId is read under that exact key, capital K included, with 0 when it is
					// missing; status also defaults to 0.
					t.KeyOrId = json.optLong("KeyOrId", 0);
					t.status = json.optInt("status", 0);
					list.add(t);
				}
			}
		}
		return list;
	}
}
