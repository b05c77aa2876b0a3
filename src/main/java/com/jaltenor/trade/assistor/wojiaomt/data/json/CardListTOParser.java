/*
 * Builds a CardListTO from a reply in two levels. parseObject reads the "cards" array, and
 * parseCardListDetailTO turns each card object into a CardListDetailTO. parseFacePriceDetialTO
 * then turns each entry of that card's "facePrices" array into a FacePriceDetialTO. The full
 * CardListTO is returned with its token and result code.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CardListDetailTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CardListTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.FacePriceDetialTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardListTOParser implements JsonParser<CardListTO> {

	@Override
	public String getDataType() {
		return Clz.CardListTO.name();
	}

	@Override
	public CardListTO parseObject(JSONObject o) throws ParserException {
		CardListTO to = new CardListTO();
		to.clz = Clz.CardListTO;
		to.token = o.optString("token", "");
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.dataType = DataType.Dir;
		to.cards = new ArrayList<CardListDetailTO>();
		JSONArray jsonArray = o.optJSONArray("cards");
		// Non-object entries in "cards" are skipped, so a card's position in the result need not
		// match its index in the array.
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				CardListDetailTO temp = new CardListDetailTO();
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					temp = parseCardListDetailTO(json);
					to.cards.add(temp);
				}
			}
		}
		return to;
	}

	private CardListDetailTO parseCardListDetailTO(JSONObject json) {
		CardListDetailTO cld = new CardListDetailTO();
		cld.dataType = DataType.Item;
		cld.clz = Clz.CardListTO;
		cld.title = json.optString("title", "");
		cld.notice = json.optString("notice", "");
		cld.icon = json.optString("icon", "");
		// A card with no usable id gets -1, and its text fields default to empty strings.
		cld.id = json.optInt("id", -1);
		// facePrices is created before the array is read, so a card without a "facePrices" array
		// carries an empty list rather than null.
		cld.facePrices = new ArrayList<FacePriceDetialTO>();
		
		JSONArray jsonArray = json.optJSONArray("facePrices");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				FacePriceDetialTO temp = new FacePriceDetialTO();
				JSONObject facePriceJson = jsonArray.optJSONObject(i);
				if (null != facePriceJson) {
					temp = parseFacePriceDetialTO(facePriceJson);
					cld.facePrices.add(temp);
				}
			}
		}
		return cld;
	}

	/**
	 * Being static and package-private, this needs no parser instance and can be called from other
	 * classes in the package. Every price is kept as the JSON text, or as an empty string when
	 * absent.
	 */
	static FacePriceDetialTO parseFacePriceDetialTO(JSONObject json) {
		FacePriceDetialTO facePrice = new FacePriceDetialTO();
		facePrice.dataType = DataType.Item;
		facePrice.clz = Clz.CardListTO;
		facePrice.repositoryId = json.optString("repositoryId", "");
		facePrice.oriPrice = json.optString("oriPrice", "");
		facePrice.facePrice = json.optString("facePrice", "");
		facePrice.realPrice = json.optString("realPrice", "");
		return facePrice;

	}
	
}
