/*
 * Builds an IMRecipientsTO directory that carries the upload URL and a recipients list of
 * IMSessionKeyTO entries, one per object in "recipients". The list is empty when that key is
 * missing.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMRecipientsTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.IMSessionKeyTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's chat partners from "recipients". Both TOs set their own clz; sessionKey is "" when
 * absent, since the chat panel compares it.
 */
public class IMRecipientsTOParser implements JsonParser<IMRecipientsTO> {

	@Override
	public String getDataType() {
		return Clz.IMRecipientsTO.name();
	}

	@Override
	public IMRecipientsTO parseObject(JSONObject o) throws ParserException {
		IMRecipientsTO to = new IMRecipientsTO();
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		// uploadUrl defaults to "" when absent.
		to.uploadUrl = o.optString("uploadUrl", "");
		to.recipients = new ArrayList<IMSessionKeyTO>();
		JSONArray jsonArray = o.optJSONArray("recipients");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				// Entries that are not objects are skipped, so the partner list can be shorter
				// than the array.
				if (null != json) {
					IMSessionKeyTO t = new IMSessionKeyTO();
					t.dataType = DataType.Item;
					t.sessionKey = json.optString("sessionKey", "");
					// tabname, iconUri, itemTitle, itemPrice and presence stay null when absent,
					// so readers have to check them.
					t.tabname = json.optString("tabname", null);
					t.iconUri = json.optString("iconUri", null);
					t.itemTitle = json.optString("itemTitle", null);
					t.itemPrice = json.optString("itemPrice", null);
					t.presence = json.optString("presence", null);
					// This reply's count key is unreadCnt, spelled apart from IMNewCntTOParser's
					// unReadCnt; a missing count gives 0.
					t.unreadCnt = json.optInt("unreadCnt", 0);
					to.recipients.add(t);
				}
			}
		}
		return to;
	}
}
