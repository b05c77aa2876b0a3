/*
 * Reads a login answer into one LoginTO item: result code, token, message, user id, username,
 * nickname and phone number, each with a default (-1, "", 0) when its key is absent, so the caller
 * always gets a filled object to test.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.LoginTO;

import org.json.JSONObject;

/**
 * 200 is a login; 504 with a phoneNum asks to bind this device, 504 without one means the account
 * is bound to another phone.
 */
public class LoginTOParser implements JsonParser<LoginTO> {

	@Override
	public String getDataType() {
		return Clz.LoginTO.name();
	}

	@Override
	public LoginTO parseObject(JSONObject o) throws ParserException {
		LoginTO to = new LoginTO();
		to.clz = Clz.LoginTO;
		to.dataType = DataType.Item;
		// -1 stands for no result code; the int is narrowed to short, so only its low 16 bits are
		// kept.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.resultMsg = o.optString("resultMsg", "");
		to.userId = o.optInt("userId", 0);
		to.username = o.optString("username", "");
		to.nickname = o.optString("nickname", "");
		to.phoneNum = o.optString("phoneNum", "");
		return to;
	}
}
