/*
 * Turns the "list" array into AwardCardsItemTO items, one per object entry, each built by
 * parseAwardCardsItemTO. A missing array, or one with no objects, yields an empty list, never
 * null.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AwardCardsItemTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Returns the member's prize cards from "list". Texts default to "", since the first card's notice
 * and tip are shown as they are.
 */
public class AwardCardsListTOParser implements JsonParser<List<AwardCardsItemTO>> {

	@Override
	public String getDataType() {
		return Clz.AwardCardsListTO.name();
	}

	@Override
	public List<AwardCardsItemTO> parseObject(JSONObject o) throws ParserException {
		List<AwardCardsItemTO> list = new ArrayList<AwardCardsItemTO>();
		JSONArray jsonArray = o.optJSONArray("list");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				// Entries that are not objects are dropped, so list positions need not match array
				// positions: [obj, null, obj] gives two cards.
				if (null != json) {
					list.add(parseAwardCardsItemTO(json));
				}
			}
		}
		return list;
	}

	/**
	 * Every field is read as text, counts and ids included, so a number such as 3 arrives as "3"
	 * and a caller has to parse it. The three card slots are fixed fields rather than a list, and
	 * an absent slot leaves its id, name and count as "".
	 */
	private AwardCardsItemTO parseAwardCardsItemTO(JSONObject o) {
		AwardCardsItemTO t = new AwardCardsItemTO();
		t.clz = Clz.AwardCardsListTO;
		t.dataType = DataType.Item;
		t.id = o.optString("id", "");
		t.awardName = o.optString("awardName", "");
		t.awardExplain = o.optString("awardExplain", "");
		t.awardLimitCnt = o.optString("awardLimitCnt", "");
		t.cardExplain = o.optString("cardExplain", "");
		t.cardOneId = o.optString("cardOneId", "");
		t.cardOneName = o.optString("cardOneName", "");
		t.cardOneCnt = o.optString("cardOneCnt", "");
		t.cardTwoId = o.optString("cardTwoId", "");
		t.cardTwoName = o.optString("cardTwoName", "");
		t.cardTwoCnt = o.optString("cardTwoCnt", "");
		t.cardThreeId = o.optString("cardThreeId", "");
		t.cardThreeName = o.optString("cardThreeName", "");
		t.cardThreeCnt = o.optString("cardThreeCnt", "");
		t.notice = o.optString("notice", "");
		t.status = o.optString("status", "");
		t.tip = o.optString("tip", "");
		t.type = o.optString("type", "");
		return t;
	}
}
