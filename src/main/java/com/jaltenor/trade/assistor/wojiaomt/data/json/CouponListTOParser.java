/*
 * Parses a coupon list reply. parseObject walks the "coupons" array, and parseCouponListItemTO
 * turns each object entry into a CouponListItemTO. Only the item list is returned; the top-level
 * token and result code stay on a CouponListTO that the method discards.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CouponListItemTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CouponListTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListTOParser implements JsonParser<List<CouponListItemTO>> {

	@Override
	public String getDataType() {
		return Clz.CouponListTO.name();
	}

	@Override
	public List<CouponListItemTO> parseObject(JSONObject o) throws ParserException {
		CouponListTO to = new CouponListTO();
		to.clz = Clz.CouponListTO;
		to.token = o.optString("token", "");
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.dataType = DataType.Dir;
		to.couponItemList = new ArrayList<CouponListItemTO>();
		JSONArray jsonArray = o.optJSONArray("coupons");
		// A missing "coupons" array yields an empty list, and non-object entries are passed over.
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				CouponListItemTO temp = new CouponListItemTO();
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					temp = parseCouponListItemTO(json);
					to.couponItemList.add(temp);
				}
			}
		}
		return to.couponItemList;
	}
	
	private CouponListItemTO parseCouponListItemTO(JSONObject o) {
		CouponListItemTO t = new CouponListItemTO();
		t.dataType = DataType.Item;
		t.clz = Clz.CouponListTO;
		// Only the id is numeric, and it defaults to 0. Counts, dates, notice and price are kept
		// as strings that default to null, so a count of 5 in the JSON becomes the text "5".
		t.id = o.optLong("id", 0);
		t.title = o.optString("title", null);
		t.validDate = o.optString("validDate", null);
		t.validCnt = o.optString("validCnt", null);
		t.remainCnt = o.optString("remainCnt", null);
		t.notice = o.optString("notice", null);
		t.price = o.optString("price", null);
		t.token = o.optString("token", null);
		t.resultCode = (short) o.optInt("resultcode", -1);
		return t;
	}
	

}
