/*
 * Reads the answer to a transfer into a TransferResultTO item with result code, token and
 * resultMsg, read the same way RechargeResultTOParser reads them.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.TransferResultTO;

import org.json.JSONObject;

public class TransferResultTOParser implements JsonParser<TransferResultTO> {

	@Override
	public String getDataType() {
		return Clz.TransferResultTO.name();
	}

	@Override
	public TransferResultTO parseObject(JSONObject o) throws ParserException {
		TransferResultTO to = new TransferResultTO();
		to.clz = Clz.TransferResultTO;
		to.dataType = DataType.Item;
		// A missing or non-numeric code becomes -1 and is narrowed to short.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.resultMsg = o.optString("resultMsg", "");
		return to;
	}
}
