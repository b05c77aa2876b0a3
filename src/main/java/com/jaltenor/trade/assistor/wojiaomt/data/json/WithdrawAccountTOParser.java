/*
 * Reads the withdraw account list into a WithdrawAccountTO directory whose accounts list holds one
 * WithdrawAccountInfoTO per object in "accounts", in array order. The list is built before the
 * array is read, so it is empty, not null, when the key is absent, and non-object entries are
 * skipped.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.WithdrawAccountInfoTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.WithdrawAccountTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's withdraw accounts from "accounts".
 */
public class WithdrawAccountTOParser implements JsonParser<WithdrawAccountTO> {

	@Override
	public String getDataType() {
		return Clz.WithdrawAccountTO.name();
	}

	@Override
	public WithdrawAccountTO parseObject(JSONObject o) throws ParserException {
		WithdrawAccountTO to = new WithdrawAccountTO();
		to.clz = Clz.WithdrawAccountTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.accounts = new ArrayList<WithdrawAccountInfoTO>();
		JSONArray jsonArray = o.optJSONArray("accounts");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (null != json) {
					WithdrawAccountInfoTO t = new WithdrawAccountInfoTO();
					t.clz = Clz.WithdrawAccountTO;
					t.dataType = DataType.Item;
					// A missing id gives -1, and bankName, account, type and feeNotice stay null
					// when absent, so display code must handle null.
					t.id = json.optInt("id", -1);
					t.bankName = json.optString("bankName", null);
					t.account = json.optString("account", null);
					t.type = json.optString("type", null);
					t.feeNotice = json.optString("feeNotice", null);
					to.accounts.add(t);
				}
			}
		}
		return to;
	}
}
