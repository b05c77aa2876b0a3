/*
 * Reads the answer to a recharge into a RechargeResultTO item with the result code, the token and
 * resultMsg, each with its default (-1, "", "") when absent.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.RechargeResultTO;

import org.json.JSONObject;

public class RechargeResultTOParser implements JsonParser<RechargeResultTO> {

	@Override
	public String getDataType() {
		return Clz.RechargeResultTO.name();
	}

	@Override
	public RechargeResultTO parseObject(JSONObject o) throws ParserException {
		RechargeResultTO to = new RechargeResultTO();
		to.clz = Clz.RechargeResultTO;
		to.dataType = DataType.Item;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		// resultMsg is kept as sent; "" means the answer had none.
		to.resultMsg = o.optString("resultMsg", "");
		return to;
	}
}
