/*
 * Builds an IMNewCntTO directory whose recipients list holds one IMNewItemTO per object in
 * "recipients", pairing a session key with its unread count. The list is empty, never null, when
 * the key is missing.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMNewCntTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMNewItemTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unread counts per session from "recipients", each {sessionKey, unReadCnt}.
 */
public class IMNewCntTOParser implements JsonParser<IMNewCntTO> {

	@Override
	public String getDataType() {
		return Clz.IMNewCntTO.name();
	}

	@Override
	public IMNewCntTO parseObject(JSONObject o) throws ParserException {
		IMNewCntTO to = new IMNewCntTO();
		to.clz = Clz.IMNewCntTO;
		to.dataType = DataType.Dir;
		// The cast to short wraps codes above 32767, so 40001 becomes -25535.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.recipients = new ArrayList<IMNewItemTO>();
		JSONArray jsonArray = o.optJSONArray("recipients");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				// Entries that are not objects are skipped rather than failing the parse.
				if (null != json) {
					IMNewItemTO t = new IMNewItemTO();
					t.clz = Clz.IMNewCntTO;
					t.dataType = DataType.Item;
					t.sessionKey = json.optString("sessionKey", "");
					// A missing count gives 0, so a session listed without unReadCnt reads as
					// having nothing unread.
					t.unReadCnt = json.optInt("unReadCnt", 0);
					to.recipients.add(t);
				}
			}
		}
		return to;
	}
}
