/*
 * Turns an account reply into one AccountTO item. Balances, score and credit fields are kept as
 * the server's text and default to "". The two withdraw flags default to false and remitStep to 0.
 * accountAuthUrl becomes a list of strings through ItemToParser.parseStrings.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AccountTO;

import org.json.JSONObject;

public class AccountTOParser implements JsonParser<AccountTO> {

	@Override
	public String getDataType() {
		return Clz.AccountTO.name();
	}

	@Override
	public AccountTO parseObject(JSONObject o) throws ParserException {
		AccountTO to = new AccountTO();
		to.clz = Clz.AccountTO;
		to.dataType = DataType.Item;
		// A missing resultCode becomes -1; the cast keeps the low 16 bits, so 40001 would come out
		// as -25535.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.availBalance = o.optString("availBalance", "");
		to.unavailBalance = o.optString("unavailBalance", "");
		to.score = o.optString("score", "");
		to.buyerCreditPoint = o.optString("buyerCreditPoint", "");
		to.buyerCreditTitle = o.optString("buyerCreditTitle", "");
		to.buyerCreditUrl = o.optString("buyerCreditUrl", "");
		to.salerCreditPoint = o.optString("salerCreditPoint", "");
		to.salerCreditTitle = o.optString("salerCreditTitle", "");
		to.salerCreditUrl = o.optString("salerCreditUrl", "");
		to.payPasswordAuthUrl = o.optString("payPasswordAuthUrl", "");
		to.hasTodayWithdraw = o.optBoolean("hasTodayWithdraw", false);
		to.hasWithdraw = o.optBoolean("hasWithdraw", false);
		to.remitStep = o.optInt("remitStep", 0);
		// A missing array gives an empty list rather than null.
		to.accountAuthUrl = ItemToParser.parseStrings(o.optJSONArray("accountAuthUrl"));
		return to;
	}
}
