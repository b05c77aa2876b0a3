/*
 * Reads one order's detail answer into an OrderTO item: ids, item title and prices, dates, dispute
 * texts, seller grade, and flags telling whether a service admin is attached, whether arbitration
 * may be asked and whether the viewer is the seller. The nested orderStatus object becomes an
 * OrderState, built even when the answer lacks it.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.OrderState;
import com.jaltenor.trade.assistor.wojiaomt.data.to.OrderTO;

import org.json.JSONObject;

/**
 * An order. orderStatus is always set, from the {id, description} object, and its id and itemId
 * are "0" when absent, since the order screens parse both as numbers.
 */
public class OrderTOParser implements JsonParser<OrderTO> {

	@Override
	public String getDataType() {
		return Clz.OrderTO.name();
	}

	@Override
	public OrderTO parseObject(JSONObject o) throws ParserException {
		OrderTO to = new OrderTO();
		to.clz = Clz.OrderTO;
		to.dataType = DataType.Item;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		// orderId is an int while itemId is text; both fall back to zero.
		to.orderId = o.optInt("orderId", 0);
		to.orderNo = o.optString("orderNo", "");
		to.orderType = o.optString("orderType", "");
		to.itemId = o.optString("itemId", "0");
		to.itemTitle = o.optString("itemTitle", "");
		// Prices arrive as ints and default to 0, while itemFee stays text.
		to.itemPrice = o.optInt("itemPrice", 0);
		to.couponPrice = o.optInt("couponPrice", 0);
		to.itemFee = o.optString("itemFee", "");
		to.gameIcon = o.optString("gameIcon", "");
		to.createdDate = o.optString("createdDate", "");
		to.completeDate = o.optString("completeDate", "");
		to.differenceDesc = o.optString("differenceDesc", "");
		to.arbitrateDesc = o.optString("arbitrateDesc", "");
		to.arbitrateResult = o.optString("arbitrateResult", "");
		to.notice = o.optString("notice", "");
		to.sellerGrade = o.optInt("sellerGrade", 0);
		to.hasCsAdmin = o.optBoolean("hasCsAdmin", false);
		to.canArbitrate = o.optBoolean("canArbitrate", false);
		to.isSeller = o.optBoolean("isSeller", false);
		JSONObject json = o.optJSONObject("orderStatus");
		// Substituting an empty object for an absent or non-object orderStatus lets the two reads
		// below fall back to their defaults with no separate branch.
		if (null == json) {
			json = new JSONObject();
		}
		OrderState state = new OrderState();
		state.clz = Clz.OrderTO;
		state.dataType = DataType.Item;
		state.id = json.optString("id", "0");
		state.description = json.optString("description", "");
		to.orderStatus = state;
		return to;
	}
}
