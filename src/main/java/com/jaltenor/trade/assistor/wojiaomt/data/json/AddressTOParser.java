/*
 * Maps an address reply onto one AddressTO item, carrying the result code, message and token along
 * with the address lines. Each address text defaults to "", so no address field is ever null.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AddressTO;

import org.json.JSONObject;

/**
 * resultCode 304 means no address yet; id is read in that case too, and -1 means none.
 */
public class AddressTOParser implements JsonParser<AddressTO> {

	@Override
	public String getDataType() {
		return Clz.AddressTO.name();
	}

	@Override
	public AddressTO parseObject(JSONObject o) throws ParserException {
		AddressTO to = new AddressTO();
		to.clz = Clz.AddressTO;
		to.dataType = DataType.Item;
		// -1 stands for a reply with no resultCode at all; the short cast wraps codes above 32767,
		// so 40001 reads as -25535.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.resultMsg = o.optString("resultMsg", "");
		to.id = o.optInt("id", -1);
		to.name = o.optString("name", "");
		to.province = o.optString("province", "");
		to.city = o.optString("city", "");
		to.district = o.optString("district", "");
		to.street = o.optString("street", "");
		to.postcode = o.optString("postcode", "");
		to.phone = o.optString("phone", "");
		return to;
	}
}
