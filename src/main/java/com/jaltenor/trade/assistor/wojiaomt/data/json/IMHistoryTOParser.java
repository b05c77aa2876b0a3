/*
 * Builds an IMHistoryTO directory from the session key, presence, token and result code, and
 * reuses IMChatTOParser.parseTweets for the messages.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMHistoryTO;

import org.json.JSONObject;

/**
 * Earlier messages of a session, read like IMChatTOParser's "tweets".
 */
public class IMHistoryTOParser implements JsonParser<IMHistoryTO> {

	@Override
	public String getDataType() {
		return Clz.IMHistoryTO.name();
	}

	@Override
	public IMHistoryTO parseObject(JSONObject o) throws ParserException {
		IMHistoryTO to = new IMHistoryTO();
		to.clz = Clz.IMHistoryTO;
		to.dataType = DataType.Dir;
		// -1 when resultCode is missing.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.sessionKey = o.optString("sessionKey", "");
		to.presence = o.optString("presence", "");
		// Because parseTweets is shared, any change to how a message is read applies to
		// IMChatTOParser too.
		to.tweets = IMChatTOParser.parseTweets(o.optJSONArray("tweets"));
		return to;
	}
}
