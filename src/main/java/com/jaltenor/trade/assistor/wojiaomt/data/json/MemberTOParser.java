/*
 * Reads a member's full profile into one MemberTO item: id, names, contact details, security
 * question, address and ID-card verification status. Every text falls back to "" and id to 0 when
 * its key is absent, and resultCode to -1.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MemberTO;

import org.json.JSONObject;

public class MemberTOParser implements JsonParser<MemberTO> {

	@Override
	public String getDataType() {
		return Clz.MemberTO.name();
	}

	@Override
	public MemberTO parseObject(JSONObject o) throws ParserException {
		MemberTO to = new MemberTO();
		to.clz = Clz.MemberTO;
		to.dataType = DataType.Item;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.id = o.optInt("id", 0);
		to.nickname = o.optString("nickname", "");
		to.realname = o.optString("realname", "");
		to.phoneNum = o.optString("phoneNum", "");
		to.email = o.optString("email", "");
		to.qq = o.optString("qq", "");
		to.question = o.optString("question", "");
		to.address = o.optString("address", "");
		// authIDCardStatus is kept as text, unlike MemberInfoTO's numeric idCardPicStatus.
		to.authIDCardStatus = o.optString("authIDCardStatus", "");
		return to;
	}
}
