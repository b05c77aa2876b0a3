/*
 * Reads remittance details into a RemitTO item: the receiving account's name, number, deposit bank
 * and bank, plus status, amount and bank name, all kept as text with "" for an absent key.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.RemitTO;

import org.json.JSONObject;

public class RemitTOParser implements JsonParser<RemitTO> {

	@Override
	public String getDataType() {
		return Clz.RemitTO.name();
	}

	@Override
	public RemitTO parseObject(JSONObject o) throws ParserException {
		RemitTO to = new RemitTO();
		to.clz = Clz.RemitTO;
		to.dataType = DataType.Item;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.remitAccountName = o.optString("remitAccountName", "");
		to.remitAccountNo = o.optString("remitAccountNo", "");
		to.remitBankOfDeposit = o.optString("remitBankOfDeposit", "");
		to.remitBank = o.optString("remitBank", "");
		to.status = o.optString("status", "");
		// money is kept as text, not a number, and is "" when absent, so any arithmetic must parse
		// it first.
		to.money = o.optString("money", "");
		to.bankName = o.optString("bankName", "");
		return to;
	}
}
