/*
 * Reads an app upgrade answer into an UpgradeTO item: version code and name, download URL, info
 * text and the forced-upgrade flag.
 */
package com.jaltenor.trade.assistor.wojiaomt.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.wojiaomt.data.Clz;
import com.jaltenor.trade.assistor.wojiaomt.data.DataType;
import com.jaltenor.trade.assistor.wojiaomt.data.to.UpgradeTO;

import org.json.JSONObject;

/**
 * The same fields the push message carries; isForceUpgrade is 1 for a forced upgrade.
 */
public class UpgradeTOParser implements JsonParser<UpgradeTO> {

	@Override
	public String getDataType() {
		return Clz.UpgradeTO.name();
	}

	@Override
	public UpgradeTO parseObject(JSONObject o) throws ParserException {
		UpgradeTO to = new UpgradeTO();
		to.clz = Clz.UpgradeTO;
		to.dataType = DataType.Item;
		// versionCode defaults to 0 when absent, and no result code or token is read for this
		// answer.
		to.versionCode = o.optInt("versionCode", 0);
		to.versionName = o.optString("versionName", "");
		to.upgradeUrl = o.optString("upgradeUrl", "");
		to.info = o.optString("info", "");
		to.isForceUpgrade = (short) o.optInt("isForceUpgrade", 0);
		return to;
	}
}
