/*
 * Reads the member's account profile into one MemberInfoTO item: identity, phone, real name,
 * available balance as text, and flags for pay password, ID-card number and ID-card picture.
 * Absent keys give "", 0 or false, and phoneNum and realname are also emptied when the server
 * sends JSON null.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.MemberInfoTO;

import org.json.JSONObject;

/**
 * A JSON null phoneNum or realname becomes "": screens test them for emptiness and cut the number
 * with substring.
 */
public class MemberInfoTOParser implements JsonParser<MemberInfoTO> {

	@Override
	public String getDataType() {
		return Clz.MemberInfoTO.name();
	}

	@Override
	public MemberInfoTO parseObject(JSONObject o) throws ParserException {
		MemberInfoTO to = new MemberInfoTO();
		to.clz = Clz.MemberInfoTO;
		to.dataType = DataType.Item;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.id = o.optInt("id", 0);
		to.username = o.optString("username", "");
		// isNull is true both for a missing key and for JSON null, so optString after it only runs
		// on a present, non-null value.
		to.phoneNum = o.isNull("phoneNum") ? "" : o.optString("phoneNum");
		to.realname = o.isNull("realname") ? "" : o.optString("realname");
		// availBalance stays text, as sent, and is "" when absent.
		to.availBalance = o.optString("availBalance", "");
		to.hasPayPwd = o.optBoolean("hasPayPwd", false);
		to.hasIdCardNo = o.optBoolean("hasIdCardNo", false);
		to.hasIdCardPic = o.optBoolean("hasIdCardPic", false);
		// 0 hides the upload row, 1 offers an upload, 2 means uploaded.
		to.idCardPicStatus = o.optInt("idCardPicStatus", 0);
		return to;
	}
}
