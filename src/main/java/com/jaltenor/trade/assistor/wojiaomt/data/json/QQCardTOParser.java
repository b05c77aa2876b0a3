/*
 * Reads the Q-coin card price answer into a QQCardTO directory: a notice text and one
 * FacePriceDetialTO per object in "facePrices", each built by
 * CardListTOParser.parseFacePriceDetialTO. The list is created up front, so it is empty rather
 * than null when the array is absent.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.FacePriceDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.QQCardTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Q-coin card prices: "facePrices" entries are read like a card's face prices in CardListTOParser.
 */
public class QQCardTOParser implements JsonParser<QQCardTO> {

	@Override
	public String getDataType() {
		return Clz.QQCardTO.name();
	}

	@Override
	public QQCardTO parseObject(JSONObject o) throws ParserException {
		QQCardTO to = new QQCardTO();
		to.clz = Clz.QQCardTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.notice = o.optString("notice", "");
		to.facePrices = new ArrayList<FacePriceDetialTO>();
		JSONArray jsonArray = o.optJSONArray("facePrices");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					FacePriceDetialTO t = CardListTOParser.parseFacePriceDetialTO(json);
					// Setting clz after the helper returns makes every row carry QQCardTO,
					// whatever the helper set.
					t.clz = Clz.QQCardTO;
					to.facePrices.add(t);
				}
			}
		}
		return to;
	}
}
